/* Stand-in for the ads SDK's AdView: an ad service, with no network; a plain grey banner. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Every request loads at once. */
    public void loadAd(AdRequest request) {
        // Calls the listener at once; the ads SDK loads over the network, later, and may fail.
        if (adListener != null) {
            adListener.a();
        }
    }
}

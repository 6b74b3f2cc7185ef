/*
 * Makes LWPMain's banner visible when its a callback runs, then defers to the base AdListener's a.
 */
package kms.linelwp;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {

    final LWPMain activity;

    AdLoadListener(LWPMain activity) {
        super();
        this.activity = activity;

    }

    @Override
    public void a()
    {
        activity.adView.setVisibility(View.VISIBLE);
        super.a();
    }
}

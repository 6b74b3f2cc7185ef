/* Stand-in for the ads SDK's InterstitialAd: an ad service, with no network and no ad content. */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Every request loads at once. */
    public void loadAd(AdRequest request) {
        // Marks the ad loaded at once; the ads SDK loads it over the network.
        loaded = true;
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the ad, which uses it up. */
    public void b() {
        loaded = false;
    }
}

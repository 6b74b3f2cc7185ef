/* Stand-in for the ads SDK's AdRequest: an ad service, with no network and no ad content. */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/* Stand-in for the ads SDK's AdListener: an ad service, with no network and no ad content. */
package com.google.android.gms.ads;

public class AdListener {

    /** An ad loaded. */
    public void a() {
    }
}

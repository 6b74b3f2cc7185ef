/*
 * Close button handler: shows LWPMain's interstitial when one is loaded, then finishes the
 * activity straight away instead of waiting for the ad to close.
 */
package kms.linelwp;

import android.view.View;

class ExitClickListener implements View.OnClickListener {

    final LWPMain activity;

    ExitClickListener(LWPMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // Show interstitial ad before dismiss activity
        activity.showInterstitial();
        activity.finish();
    }
}

/*
 * Click handler that opens the store's search for every app under PUBLISHER, giving the same query
 * as both the store-app path and the web path, so the fallback shows the same search.
 */
package kms.linelwp;

import android.view.View;

class MoreClickListener implements View.OnClickListener {

    // The publisher's name in the store: the prefix of the app's packages
    static final String PUBLISHER = "kms";

    final LWPMain activity;

    MoreClickListener(LWPMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RateClickListener.openStore(activity, "search?q=pub:" + PUBLISHER, "search?q=pub:" + PUBLISHER);
    }
}

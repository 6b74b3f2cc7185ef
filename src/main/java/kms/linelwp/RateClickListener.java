package kms.linelwp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RateClickListener implements View.OnClickListener {

    final LWPMain activity;

    RateClickListener(LWPMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        openStore(activity, "details?id=" + activity.getPackageName(),
                "apps/details?id=" + activity.getPackageName());
    }

    /* Opens market://<market> in the store app, else https://play.google.com/store/<web>. */
    static void openStore(LWPMain activity, String market, String web) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + market)));
            // Returning here keeps a successful store launch from also opening the web page.
            return;
        } // try
        catch (ActivityNotFoundException e) {
            // Fall back to the store's web page
        } // catch

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/" + web)));
        } // try
        catch (ActivityNotFoundException e) {
            // No browser available
        } // catch
    } // openStore(LWPMain, String, String)
}

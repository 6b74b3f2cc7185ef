/*
 * Tries three ways in turn to let the user set this app's live wallpaper: a preview of the
 * WPService component, then the generic live wallpaper chooser, then a vendor-specific action.
 * Each attempt returns on success. An ActivityNotFoundException moves on to the next attempt, and
 * if all three fail the click does nothing.
 */
package kms.linelwp;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

class ChangeWallpaperListener implements View.OnClickListener {

    final LWPMain activity;

    ChangeWallpaperListener(LWPMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // Builds the class name as application package + ".WPService". It resolves to
            // WPService only while the application package equals the class's Java package.
            ComponentName componentName = new ComponentName(
                    activity.getPackageName(), activity.getPackageName()
                            + ".WPService");
            // This action with the component extra opens the preview for that specific wallpaper.
            Intent intent = new Intent(
                    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    componentName);
            activity.startActivity(intent);
            return;
        } // try
        catch (ActivityNotFoundException e) {
            // Fall back to the live wallpaper chooser
        } // catch

        try {
            // Launch a chooser
            Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            activity.startActivity(intent);
            return;
        } // try
        catch (ActivityNotFoundException e) {
            // Fall back to the B&N wallpaper chooser
        } // catch

        try {
            // Launch wallpaper chooser for B&N
            Intent intent = new Intent();
            intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
            activity.startActivity(intent);
        } // try
        catch (ActivityNotFoundException e) {
            // No wallpaper chooser available
        } // catch
    } // onClick(View)
}

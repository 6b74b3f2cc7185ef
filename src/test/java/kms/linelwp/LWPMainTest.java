/*
 * Checks LWPMain's screen under Robolectric. A fresh activity is built and set up before each
 * test, its buttons are clicked, and the next started activity shows which intent each click
 * produced. By default the shadow starts any intent. onlyResolve turns on activity checks, so a
 * first choice with no taker fails and the code's fallback intent is seen instead.
 */
package kms.linelwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LWPMainTest {
    private LWPMain activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(LWPMain.class).setup().get();
    }

    /**
     * Pops the oldest started intent not yet read, so each call returns the next one.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /* From here on only activities that the package manager resolves start: this one, and the given. */
    private void onlyResolve(IntentFilter filter) throws Exception {
        // With checks on, startActivity throws ActivityNotFoundException for an intent that
        // nothing resolves, and that exception sends the code to its fallback.
        shadowOf(activity.getApplication()).checkActivities(true);
        // A made-up component in another package accepts the filter, so the fallback intent has a
        // taker.
        ComponentName taker = new ComponentName("other.app", "other.app.Taker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(taker);
        // Implicit intents match only filters that include the DEFAULT category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(taker, filter);
    }

    @Test
    public void showsTheFourButtonsAndTheBannerOnceItsAdLoads() {
        Button[] buttons = {activity.btnWall, activity.btnRate, activity.btnMore, activity.btnClose};
        String[] words = {"Set wallpaper", "Rate", "More apps", "Exit"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(words[i], buttons[i].getText().toString());
        }
        // loadAd calls the banner's listener at once here, so its visibility is settled by the end
        // of setup.
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
    }

    @Test
    public void setWallpaperPreviewsTheServiceElseOpensTheChooser() throws Exception {
        activity.btnWall.performClick();
        Intent preview = nextStarted();
        // With no activity checks yet, the preview intent naming WPService starts directly.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName("kms.linelwp", "kms.linelwp.WPService"),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // Only the chooser resolves now, so the preview fails and the click falls back to the
        // chooser.
        onlyResolve(new IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        activity.btnWall.performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, nextStarted().getAction());
    }

    @Test
    public void rateAndMoreOpenTheStoreElseItsWebPages() throws Exception {
        activity.btnRate.performClick();
        assertEquals("market://details?id=kms.linelwp", nextStarted().getDataString());
        activity.btnMore.performClick();
        assertEquals("market://search?q=pub:kms", nextStarted().getDataString());

        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addDataScheme("https");
        onlyResolve(browser);
        activity.btnRate.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=kms.linelwp", nextStarted().getDataString());
        activity.btnMore.performClick();
        assertEquals("https://play.google.com/store/search?q=pub:kms", nextStarted().getDataString());
    }

    @Test
    public void exitClosesTheScreen() {
        // isFinishing turns true right after the click, before any lifecycle step runs.
        activity.btnClose.performClick();
        assertTrue(activity.isFinishing());
    }
}

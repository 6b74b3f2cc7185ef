/*
 * Tests the live wallpaper under Robolectric's native graphics. Before each test the service is
 * set up and an engine is created, given a 320 by 480 HostSurface and made visible. runFor then
 * advances the main looper's clock so the engine's scheduled frames run. The tests read the
 * service's backgrounds and bubbleSystem, BubbleSystem's static touch point, a Trail stepped by
 * hand, and the surface's pixels after a settings change.
 */
package kms.linelwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private WPService service;
    private LineWallpaperEngine engine;
    private HostSurface surface;

    @Before
    public void showWallpaper() {
        service = Robolectric.setupService(WPService.class);
        engine = (LineWallpaperEngine) service.onCreateEngine();
        surface = HostSurface.give(engine, 320, 480);
        engine.onVisibilityChanged(true);
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task due in that span,
     * frames included.
     */
    private static void runFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void drawsFramesWhileVisibleOnly() {
        runFor(1000);
        assertEquals(10, service.backgrounds.size());
        // density 1: count level 2, 3 + 27 * 1 / 9 trails
        assertEquals(6, service.bubbleSystem.trails.size());
        // More than 10 frames must be drawn in one simulated second; the exact count follows the
        // engine's frame delay.
        assertTrue(surface.frames > 10);

        engine.onVisibilityChanged(false);
        // No frame may be drawn in the second after hiding, so the count stays where it was.
        int frames = surface.frames;
        runFor(1000);
        assertEquals(frames, surface.frames);
    }

    @Test
    public void aPressSteersTheTrailsAndAReleaseLetsThemGo() {
        // The arguments are down time, event time, action, x, y and a meta state of 0.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertEquals(100, BubbleSystem.touchX);
        assertEquals(200, BubbleSystem.touchY);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
        // -1 in both coordinates is the state with no press.
        assertEquals(-1, BubbleSystem.touchX);
        assertEquals(-1, BubbleSystem.touchY);
    }

    @Test
    public void trailsTurnDownwardBelowTheWidthOfAPortraitScreen() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
        Trail trail = new Trail(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888), 5, 100, 400);
        boolean down = false;
        // Each try puts the trail's last y at 200, moving right with no steps left, so that draw
        // picks a new direction. Up to 30 tries are allowed because one draw need not turn the
        // trail downward.
        for (int i = 0; i < 30 && !down; i++) {
            trail.ys[trail.ys.length - 1] = 200;
            trail.dirX = 1;
            trail.stepsLeft = 0;
            trail.draw(canvas);
            down = trail.dirY == 1;
        }
        assertTrue(down);
    }

    @Test
    public void settingsListTheirKeysAndReachTheRunningWallpaper() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        for (String key : new String[] {"density", "speed", "background"}) {
            assertNotNull(prefs.findPreference(key));
        }
        // commit writes synchronously, so the change is stored before runFor lets the engine
        // react.
        prefs.getPreferenceManager().getSharedPreferences().edit()
                .putString("density", "10").putString("background", "5").commit();
        // 100 ms gives the running engine time to apply the change and draw again.
        runFor(100);
        // density 10: count level 20, 3 + 27 * 19 / 9 trails
        assertEquals(60, service.bubbleSystem.trails.size());
        // background 5 is bg6, blue: it shows wherever no trail covers it
        int blue = 0;
        // Samples every 8th pixel in both directions: 40 columns by 60 rows, or 2400 points.
        for (int x = 0; x < 320; x += 8) {
            for (int y = 0; y < 480; y += 8) {
                if (surface.bitmap.getPixel(x, y) == Color.rgb(30, 70, 200)) {
                    blue++;
                }
            }
        }
        // More than 600 of the 2400 samples, a quarter, must be exactly that blue.
        assertTrue(blue > 60 * 40 / 4);
    }
}

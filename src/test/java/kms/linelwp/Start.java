/*
 * Walks the app through a whole run in one test and prints each step. It installs the push host,
 * launches LWPMain and saves its screen as a PNG, then answers the registration request with a
 * fresh id. Last, it shows the wallpaper engine on a 480 by 800 surface for one simulated second
 * and saves the final frame. Native graphics mode lets Canvas drawing put real pixels into the
 * saved bitmaps.
 */
package kms.linelwp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.UUID;

import kms.gcm.PushHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric, its Android host, which does the hosts' parts only.
 * Run it beside the push server stand-in, as the README says; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static void step(String text) {
        System.out.println("[start] " + text);
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect; FileOutputStream fails if the target
     * folder is missing.
     */
    private static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushHost.install(app);
        step("push host com.google.android.gsf installed");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LWPMain main = Robolectric.buildActivity(LWPMain.class, launch).setup().get();
        // Idling runs the work posted during setup before the screen is copied; a zero width or
        // height would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        save(picture, "target/main.png");
        step("LWPMain launched, its screen saved to target/main.png");

        // The launch must have started a REGISTER request; if it did not, request is null and the
        // next line throws.
        Intent request = shadowOf(app).getNextStartedService();
        step("the app asks the push host: " + request.getAction() + ", sender " + request.getStringExtra("sender"));
        // The id is fresh on every run, so each run registers a new device on the server.
        String regId = "APA91-" + UUID.randomUUID();
        PushHost.deliver(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", regId));
        // h reads the stored on-server flag, which the app sets after a successful post; false
        // here means the post did not go through.
        step("the push host answered " + regId + "; registered on the app's server: " + GCMRegistrar.h(app));

        WPService service = Robolectric.setupService(WPService.class);
        LineWallpaperEngine engine = (LineWallpaperEngine) service.onCreateEngine();
        // The surface is given before visibility turns on, because turning it on starts the
        // drawing.
        HostSurface surface = HostSurface.give(engine, 480, 800);
        engine.onVisibilityChanged(true);
        // One simulated second of main-looper time runs the frame callbacks that the engine
        // schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Hiding the engine stops drawing, so the saved bitmap holds the last frame.
        engine.onVisibilityChanged(false);
        save(surface.bitmap, "target/wallpaper.png");
        step("wallpaper shown: " + surface.frames + " frames drawn, the last saved to target/wallpaper.png");
    }
}

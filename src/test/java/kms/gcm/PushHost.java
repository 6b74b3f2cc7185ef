/*
 * Test helper that plays the push host. install adds a com.google.android.gsf package, which the
 * registrar's device check needs, and deliver hands an answer to the app the same way the push
 * host would.
 */
package kms.gcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;

/** The push host's part, for the tests and the start: its package, and its answers handed to the app. */
public final class PushHost {

    private PushHost() {
    }

    public static void install(Application app) {
        PackageInfo pushHost = new PackageInfo();
        pushHost.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(pushHost);
    }

    /* Broadcasts the answer to the app's receiver, then runs the intent service that it starts. */
    public static void deliver(Application app, Intent intent) {
        // Adding the package as the category aims the broadcast at the app's receiver, which only
        // starts the intent service.
        app.sendBroadcast(intent.addCategory("kms.linelwp"));
        // Idling runs the receiver, which queues the service start that is read below.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not run started services by itself, so the service is built here and
        // handles the intent synchronously.
        Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
    }
}

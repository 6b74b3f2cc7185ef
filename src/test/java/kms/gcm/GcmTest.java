/*
 * Drives the app's GCM registration and message handling under Robolectric, against a local HTTPS
 * server reached through the JVM's https proxy properties. The server's handler records every post
 * into posts, and answers 500 while failures is positive and 200 after that, so a test forces a
 * retry by setting failures before delivering. Each test first installs the push host's package
 * and makes AsyncTasks run inline. It then either calls GcmRegistrar.register or hands a
 * REGISTRATION or RECEIVE intent to the app through PushHost.deliver, and checks posts, the stored
 * registration state and the broadcasts.
 */
package kms.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    /**
     * Action of the broadcast the app registers a receiver for once registration goes ahead; the
     * tests check for that receiver to tell whether register got past the connection check.
     */
    private static final String DISPLAY_MESSAGE = "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

    private final Application app = RuntimeEnvironment.getApplication();
    /* The app's server, in the test's place over the stand-in's HTTPS: each post as its path, a space and its body. */
    private static final List<String> posts = new ArrayList<>();
    /**
     * Number of upcoming posts that the server answers with 500; every post decrements it, so it
     * goes negative afterwards, which still means 200.
     */
    private static int failures;
    /**
     * The proxy's port, 0 until the first test starts the server; it is static, so the server
     * outlives each test instance.
     */
    private static int port;

    /**
     * Clears the proxy properties, so later test classes in the same JVM make direct HTTPS
     * connections again.
     */
    @AfterClass
    public static void forgetServer() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /* The server starts once, in the first test, whose TLS provider (Conscrypt) it shares with the app. */
    @Before
    public void startServerAndPushHost() throws Exception {
        if (port == 0) {
            // The test's handler records each post instead of keeping a device list, so assertions
            // see the exact paths and bodies.
            port = PushServer.serve(0, exchange -> {
                posts.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes()));
                // failures-- compares before it decrements: with failures at 1, the first post
                // gets 500 and the next gets 200. A length of -1 sends no body.
                exchange.sendResponseHeaders(failures-- > 0 ? 500 : 200, -1);
                exchange.close();
            });
            // From here on, every HTTPS connection in this JVM goes through the proxy, whatever
            // host it names, and that is how the app's posts reach the local server.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(port));
        }
        // Posts and failures are reset for every test, because they are static and shared with the
        // one server.
        posts.clear();
        failures = 0;
        // The package is installed again for each test because Robolectric gives every test a
        // fresh package manager, and the registrar's device check needs the package.
        PushHost.install(app);
        // Runs AsyncTask work on the calling thread, so posts made from background tasks finish
        // before the assertions that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds the REGISTRATION answer that the push host sends, with a single extra such as
     * registration_id or unregistered.
     */
    private static Intent registration(String extra, String value) {
        return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
    }

    @Test
    public void registrationStopsOffline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectionChecker report offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        new GcmRegistrar().register(app);
        // Neither a REGISTER request nor a DISPLAY_MESSAGE receiver appears, so register returned
        // before it reached the push host.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(DISPLAY_MESSAGE)));
    }

    @Test
    public void registrationWithNoIdAsksThePushHost() {
        new GcmRegistrar().register(app);
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("com.google.android.gsf", request.getPackage());
        assertEquals("YOUR_GCM_SENDER_ID", request.getStringExtra("sender"));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(DISPLAY_MESSAGE)));
    }

    @Test
    public void registrationPostsAnIdThatIsNotOnTheServerYet() {
        // Delivering stores id-1 and posts it. The on-server flag is then cleared and posts
        // emptied, so the register call below finds an id that the server lacks.
        PushHost.deliver(app, registration("registration_id", "id-1"));
        GCMRegistrar.setRegisteredOnServer(app, false);
        posts.clear();

        new GcmRegistrar().register(app);
        // Idling the main looper runs what the registration task posts back after its inline
        // background work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).contains("regId=id-1"));
        assertTrue(GCMRegistrar.h(app));
        // With an id already stored, register posts it and sets the on-server flag, and asks the
        // push host nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void registeredPostsTheDeviceRetryingAndUnregisteredClearsIt() {
        // The first post gets 500, so only the app's retry can make posts hold two entries.
        failures = 1;
        PushHost.deliver(app, registration("registration_id", "id-2"));
        assertEquals(2, posts.size());
        // The second post is the retry that succeeded, and its fields are the ones checked.
        String post = posts.get(1);
        assertTrue(post.startsWith("/gcm_server_php/register.php "));
        // Most fields may be empty on this device, so only their names followed by = are required,
        // except for regId and package_name.
        for (String field : new String[] {"regId=id-2", "name=", "email=", "package_name=kms.linelwp", "country=",
                "Device_ID=", "Screen_Width=", "Screen_Height="}) {
            assertTrue(field, post.contains(field));
        }
        assertTrue(GCMRegistrar.h(app));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast carries server_registered, sent after the successful post.
        assertEquals("server_registered", broadcasts.get(broadcasts.size() - 1).getStringExtra("message"));

        // An unregistered answer names the package. The app then posts the old id to the
        // unregister path, and the stored id becomes the empty string.
        PushHost.deliver(app, registration("unregistered", "kms.linelwp"));
        assertEquals("/gcm_server_php/register.php/unregister regId=id-2", posts.get(2));
        assertFalse(GCMRegistrar.h(app));
        assertEquals("", GCMRegistrar.e(app));
        // The loop scans every log line from the whole test, retry included.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("id-2") || item.msg.contains("not available"));
        }
    }

    @Test
    public void messagesBecomeNotifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A RECEIVE intent's msg extra becomes the text of notification 0.
        PushHost.deliver(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Hello"));
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Hello", shadowOf(notification).getContentText());

        // A deleted_messages type takes the onDeletedMessages path instead: total_deleted is
        // parsed as an int, and notification 0 is replaced with a text built from it.
        PushHost.deliver(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        assertEquals("gcm_deleted :3", shadowOf(shadowOf(manager).getNotification(0)).getContentText());
    }
}

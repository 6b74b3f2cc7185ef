/*
 * Starts GCM registration when a connection is available. It stores the application context in a
 * static field and registers MessageReceiver for status broadcasts. It then either requests a new
 * registration id or, for an existing one, may start a RegisterTask that posts it to the server.
 * The static context and registerTask are shared with RegisterTask, which reads the context and
 * clears the task when it finishes.
 */
package kms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class GcmRegistrar
{

    static String TAG = "GCM";

    static AsyncTask<Void, Void, Void> registerTask;
    static ConnectionChecker connectionChecker;

    static Context context;

    public void register(Context applicationContext)
    {
        // Must be set before any RegisterTask runs, because its background work reads
        // GcmRegistrar.context.
        context = applicationContext;
        connectionChecker = new ConnectionChecker(context);
        if (!connectionChecker.isConnected())
        {
            Log.e(TAG, "Internet Connection Error");
            return;
        }
        GCMRegistrar.a(context);

        GCMRegistrar.b(context);

        // Listen for display-message broadcasts
        context.registerReceiver(messageReceiver, new IntentFilter("com.androidhive.pushnotifications.DISPLAY_MESSAGE"));

        // An empty id leads to a fresh GCM registration. A non-empty id is sent to the server only
        // when GCMRegistrar.h returns false.
        String regId = GCMRegistrar.e(context);

        if (regId.equals(""))
        {
            // Register with GCM
            GCMRegistrar.register(context, new String[]{"YOUR_GCM_SENDER_ID"});
        }
        else
        {
            // Device is already registered on GCM
            if (GCMRegistrar.h(context))
            {
                // Skips registration.
            }
            else
            {
                // Register on the server, but not in the UI thread.
                registerTask = new RegisterTask(this, regId);
                // The static field keeps the task until its onPostExecute sets the field back to
                // null.
                registerTask.execute();
            }
        }
    }

    // Receiver for display-message broadcasts
    private final static BroadcastReceiver messageReceiver = new MessageReceiver();

}

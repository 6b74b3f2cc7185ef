/*
 * Turns GCM callbacks into user-visible effects. Incoming payloads and deleted-message counts
 * become a status-bar notification. Registration ids passed to c and d are forwarded to
 * ServerRegistration's register and unregister. MyGCMBroadcastReceiver returns this class's name
 * from its a override. Every notification is posted with id 0, so each new one replaces the one
 * already shown.
 */
package kms.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMIntentService extends com.google.android.gcm.GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // Keep this sender id in step with the one GcmRegistrar.register passes to
        // GCMRegistrar.register.
        super("YOUR_GCM_SENDER_ID");
    }


    /**
     * Requires the package to have a launcher activity, because a null launch intent would throw
     * at setFlags. SINGLE_TOP together with CLEAR_TOP brings back an existing instance of the
     * activity instead of stacking a new one.
     */
    private static void showNotification(Context context, String message){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());

        Intent notifyIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
        // The notification has an empty title, and the message is its body text.
        notification.setLatestEventInfo(context, "", message, pendingIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Id 0 is fixed, so a later message overwrites an earlier one instead of adding a second
        // notification.
        notificationManager.notify(0, notification);
    }


    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        showNotification(context, "gcm_deleted :" +total);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // getExtras() must not be null. A payload without a "msg" key gives a null notification
        // text.
        String message =intent.getExtras().getString("msg");
        showNotification(context, message);
    }

    /**
     * Only adds logging; the return value is whatever the superclass a returns.
     */
    @Override
    protected boolean a(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        return super.a(context, errorId);
    }

    @Override
    public void b(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected void c(Context context, String registrationId) {
        Log.i(TAG, "Device registered");
        // ServerRegistration.register blocks until it returns, for up to five attempts plus
        // backoff sleeps.
        ServerRegistration.register(context, registrationId);
    }

    @Override
    protected void d(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        ServerRegistration.unregister(context, registrationId);
    }

}

/*
 * Broadcasts a status string under the "message" extra, using the same action GcmRegistrar
 * registers MessageReceiver for.
 */
package kms.gcm;

import android.content.Context;
import android.content.Intent;

final class BroadcastSender
{
    static void broadcast(final Context context, final String message)
    {
        final Intent intent = new Intent("com.androidhive.pushnotifications.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);

    }

}

/*
 * Receives the status broadcasts sent by BroadcastSender and discards them, without reading the
 * message extra.
 */
package kms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessageReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Nothing to do.
    }

}

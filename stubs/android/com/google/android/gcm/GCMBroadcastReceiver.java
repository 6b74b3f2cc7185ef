/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver, which no registry serves: hands what
 * the push host sends on to the app's intent service.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, a(context));
        // Starts the service directly and takes no wake lock, unlike the GCM library, which holds
        // one for the service.
        context.startService(intent);
    }

    /** The class name of the intent service that handles the messages. */
    protected String a(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}

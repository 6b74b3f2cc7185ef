/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which no registry serves: dispatches
 * what the push host sends to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** A recoverable error. */
    protected boolean a(Context context, String errorId) {
        return true;
    }

    /** An error. */
    protected abstract void b(Context context, String errorId);

    /** Registered. */
    protected abstract void c(Context context, String registrationId);

    /** Unregistered. */
    protected abstract void d(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                c(context, regId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String oldId = GCMRegistrar.e(context);
                GCMRegistrar.setRegistrationId(context, "");
                d(context, oldId);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // This stub only calls a and ignores its result; the GCM library retries
                // registration with backoff when that callback returns true.
                a(context, error);
            } else {
                b(context, error);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
            } else {
                onMessage(context, intent);
            }
        }
    }
}

/*
 * Stand-in for the GCM client library's GCMRegistrar, which no registry serves: only the members
 * that this app calls, doing their work on the device's side. Its state lives in the
 * SharedPreferences file "com.google.android.gcm".
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String REG_ID = "regId";
    private static final String ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Checks the device: the push host's package must be installed. */
    public static void a(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /** Checks the manifest: the app must declare a receiver for the registration answer. */
    public static void b(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new IllegalStateException("No receiver for action " + ACTION_REGISTRATION);
        }
    }

    /** The stored registration id, "" when there is none. */
    public static String e(Context context) {
        // Returns whatever is stored; the GCM library also clears a stored id once the app's
        // version code changes.
        return prefs(context).getString(REG_ID, "");
    }

    /** Whether the device is marked as registered on the app's server. */
    public static boolean h(Context context) {
        // Reads the flag alone; the GCM library also treats it as false once its on-server
        // lifespan has passed.
        return prefs(context).getBoolean(ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
    }

    /** Asks the push host to register the app; its answer comes as a REGISTRATION broadcast. */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", String.join(",", senderIds));
        context.startService(intent);
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(REG_ID, regId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}

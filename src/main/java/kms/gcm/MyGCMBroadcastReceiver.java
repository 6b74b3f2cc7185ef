/*
 * Subclasses the GCM broadcast receiver so that its a override returns the fully qualified name of
 * GCMIntentService.
 */
package kms.gcm;

import android.content.Context;

public class MyGCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver{

	// Names the intent service that handles GCM messages
	@Override
	protected String a(Context context)
	{
		return "kms.gcm.GCMIntentService";
	}
}

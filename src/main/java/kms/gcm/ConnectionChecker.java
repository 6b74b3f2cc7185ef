/*
 * Answers whether the device is online by querying the connectivity service afresh on each call;
 * the context is kept only to reach that service.
 */
package kms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ConnectionChecker
{
    private final Context context;

    ConnectionChecker(final Context context)
    {
        this.context = context;
    }

    // True when the device has an active network that is connected
    boolean isConnected()
    {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        // A null network info means no network is active, and gives false.
        return info != null && info.isConnected();
    }
}

/*
 * Reports this device to the push server with HTTP form posts. register gathers the registration
 * id and account, build, SIM, device-id and screen details into a map; post URL-encodes the map
 * and sends it. register retries up to five times with doubling sleeps, while unregister tries
 * once. Both record success with GCMRegistrar.setRegisteredOnServer and announce progress through
 * BroadcastSender. All network work blocks the calling thread.
 */
package kms.gcm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

final class ServerRegistration
{

    /**
     * Five attempts mean at most four sleeps, because the last failure breaks out before sleeping.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * The first sleep is this base plus a random 0 to 999 ms from the shared Random.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    private static String getDeviceIdentifier(final TelephonyManager telephonyManager)
    {
        // IMEI (International Mobile Equipment Identity)
        String deviceId = telephonyManager.getDeviceId();
        // getDeviceId can return null, and the fixed text keeps the posted Device_ID value
        // non-null.
        if (deviceId == null)
            deviceId = "not available";
        return deviceId;

    }

    static void register(final Context context, final String regId)
    {
        Log.i("GCM", "registering device");
        String serverUrl = "https://www.push-server.example/gcm_server_php/register.php";
        final Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);

        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        String email = "";
        // Uses the name of the first account of the "com.google" type as the email. With no such
        // account, an empty string is sent.
        if (accounts.length != 0)
        {
            email = accounts[0].name;
        }

        // device's model and manufacturer

        String name = Build.BRAND + ", " + Build.MODEL + ", " + Build.VERSION.RELEASE;

        // The name value joins brand, model and OS release with ", ".
        params.put("name", name);
        params.put("email", email);
        String packageName = context.getPackageName();
        Log.i("Pakage Name:-", packageName);
        params.put("package_name", packageName);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


        // Built as the SIM ISO country code in parentheses followed by the operator name, e.g.
        // "(xx)OperatorName". Either part may be empty.
        String countryCode = "(" + telephonyManager.getSimCountryIso() + ")" + telephonyManager.getNetworkOperatorName();
        Log.i("Country Code:-", countryCode);

        params.put("country", countryCode);

        String deviceId = getDeviceIdentifier(telephonyManager);

        params.put("Device_ID", deviceId);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Width and height are sent as decimal pixel strings.
        String screenWidth = String.valueOf(display.getWidth());
        String screenHeight = String.valueOf(display.getHeight());

        Log.i("Screen Width:-", screenWidth);
        Log.i("Screen Height:-", screenHeight);
        params.put("Screen_Width", screenWidth);
        params.put("Screen_Height", screenHeight);

        // Register on the server, retrying with exponential backoff.

        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Each attempt first broadcasts "server_registering:" with its number. Example: with a
        // starting backoff of 2500, failures 1 to 4 sleep 2500, 5000, 10000 and 20000 ms, and
        // failure 5 exits with no sleep.
        for (int i = 1; i <= MAX_ATTEMPTS; i++)
        {
            Log.d("GCM", "Attempt #" + i + " to register");
            // Only IOException is retried. The IllegalArgumentException that post throws for a
            // malformed URL, and other runtime exceptions, leave register at once.
            try
            {
                BroadcastSender.broadcast(context, "server_registering:" + i);
                post(serverUrl, params);
                // The registered flag is set only after post returns normally, which means the
                // server answered 200.
                GCMRegistrar.setRegisteredOnServer(context, true);
                BroadcastSender.broadcast(context, "server_registered");
                // Returning here skips the final error broadcast.
                return;
            }
            catch (final IOException e)
            {
                Log.e("GCM", "Failed to register on attempt " + i + ":" + e);
                if (i == MAX_ATTEMPTS)
                {
                    break;
                }
                try
                {
                    Log.d("GCM", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                }
                catch (final InterruptedException e1)
                {
                    Log.d("GCM", "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag for the caller. This path returns without the
                    // error broadcast.
                    Thread.currentThread().interrupt();
                    return;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        // Reached only after all five attempts have thrown IOException.
        BroadcastSender.broadcast(context, "server_register_error:" + MAX_ATTEMPTS);
    }

    /**
     * Throws IOException for network failures and for any status other than 200. A malformed
     * endpoint becomes an unchecked IllegalArgumentException instead.
     */
    private static void post(final String endpoint, final Map<String, String> params) throws IOException
    {
        URL url;
        try
        {
            url = new URL(endpoint);
        }
        catch (final MalformedURLException e)
        {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        final StringBuilder bodyBuilder = new StringBuilder();
        final Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext())
        {
            final Map.Entry<String, String> param = iterator.next();
            // Keys and values are UTF-8 URL-encoded and joined with '&', e.g. regId "a b" becomes
            // "regId=a+b". String.valueOf turns a null value into "null". HashMap iteration order
            // decides the field order.
            bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            if (iterator.hasNext())
            {
                bodyBuilder.append('&');
            }
        }
        final String body = bodyBuilder.toString();
        Log.v("GCM", "Posting to " + url);
        // URLEncoder output is pure ASCII, so the default-charset byte count equals the body
        // length.
        final byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try
        {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming sends bytes.length as the Content-Length and streams the body
            // without buffering it.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            final OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            final int status = conn.getResponseCode();
            if (status != 200)
            {
                throw new IOException("Post failed with error code " + status);
            }
        }
        finally
        {
            // Disconnects on every path, including when the status check throws.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }

    /**
     * Unregisters the device from the server.
     */
    static void unregister(final Context context, final String regId)
    {
        Log.i("GCM", "unregistering device");
        String serverUrl = "https://www.push-server.example/gcm_server_php/register.php";
        serverUrl = serverUrl + "/unregister";
        final Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        // Single attempt, no retry. On failure the registered-on-server flag is left as it was,
        // and the exception message is broadcast.
        try
        {
            post(serverUrl, params);
            GCMRegistrar.setRegisteredOnServer(context, false);
            BroadcastSender.broadcast(context, "server_unregistered");
        }
        catch (final IOException e)
        {
            BroadcastSender.broadcast(context, "server_unregister_error:" + e.getMessage());
        }
    }

}

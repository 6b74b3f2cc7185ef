/*
 * Posts an existing registration id to the server off the UI thread, then clears
 * GcmRegistrar.registerTask on the UI thread once done.
 */
package kms.gcm;

import android.os.AsyncTask;

class RegisterTask extends AsyncTask<Void, Void, Void>
{
    private final String regId;
    final GcmRegistrar registrar;

    RegisterTask(final GcmRegistrar registrar, final String regId)
    {
        this.registrar = registrar;
        this.regId = regId;
    }

    @Override
    protected Void doInBackground(final Void... params)
    {
        // Register on the server, not in the UI thread.
        ServerRegistration.register(GcmRegistrar.context, this.regId);
        return null;
    }

    @Override
    protected void onPostExecute(final Void result)
    {
        // clearTask ignores its argument and only resets the shared static field.
        clearTask(result);
    }

    private void clearTask(final Void dummy)
    {
        GcmRegistrar.registerTask = null;
    }
}

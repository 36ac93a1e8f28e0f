/*
 * Handles the OK button of the activation key dialog. It reads the typed key, drops hyphens and
 * surrounding whitespace, and may start a background LicenseActivationTask with an Activation
 * request for that key. It does so only when the environment reports a license, a fallback device
 * id exists and manual activation is allowed. The start happens under the shared
 * LicenseActivationTask.lock, with the environment's listener handed to the task. An empty key or
 * a null host ends the click without feedback; every other failure to start shows a toast.
 */
package app.billing.iab2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.billing.ActivationMode;
import app.billing.ActivationRequest;
import app.billing.BillingCallbacks;
import app.billing.IabEnvironment;
import app.billing.LicenseActivationTask;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.activity.IabListActivity;

/**
 * Holds the dialog it serves so the click can read its key field and host.
 */
public final class ActivationKeyClickListener implements DialogInterface.OnClickListener {
    public final ActivationKeyDialogFragment fragment;

    public ActivationKeyClickListener(final ActivationKeyDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final ActivationKeyDialogFragment fragment = this.fragment;
        if (fragment.keyInput.getText() != null) {
            // Hyphens go before trimming, so " AB-CD-EF " becomes "ABCDEF"; a key made only of
            // hyphens and spaces ends up empty and is ignored.
            final String trim = fragment.keyInput.getText().toString().replaceAll("-", "").trim();
            if (!TextUtils.isEmpty(trim)) {
                final BillingHost host = fragment.host;
                if (host != null) {
                    // The host must be an IabListActivity, or this cast throws ClassCastException.
                    final Activity activity = (IabListActivity) host;
                    final IabEnvironment instance = IabEnvironment.getInstance();
                    final TApplication application = (TApplication) instance.context;
                    final boolean hasLicense = instance.hasLicense();
                    boolean started = false;
                    // All three conditions must hold; if any fails, started stays false and the
                    // toast below is shown.
                    if (hasLicense && !TextUtils.isEmpty(application.getFallbackDeviceId()) && application.hasManualLicenseActivity()) {
                        final Context context = instance.licenseInfo.context;
                        final LicenseActivationTask task = new LicenseActivationTask(context, null, null);
                        final BillingCallbacks callbacks = instance.listener;
                        // only one activation query may run at a time
                        synchronized (LicenseActivationTask.lock) {
                            // Checked and set under the lock so that two clicks cannot both pass
                            // the test and launch a task.
                            if (task.getStatus() != AsyncTask.Status.RUNNING && task.cache == null) {
                                task.request = new ActivationRequest(ActivationMode.Activation, trim, null);
                                task.cache = callbacks;
                                task.execute(new Void[0]);
                                started = true;
                            }
                        }
                    }
                    // Also reached when the lock check refused the start; duration 1 is
                    // Toast.LENGTH_LONG.
                    if (!started) {
                        Toast.makeText(activity.getApplicationContext(),
                                R.string.commons_activation_key__toast_query_not_started, 1).show();
                    }
                }
            }
        }
    }
}

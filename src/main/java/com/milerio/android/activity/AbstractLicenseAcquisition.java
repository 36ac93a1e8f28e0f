package com.milerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import app.license.validation.LicenseInfo;
import app.license.validation.LicenseResultListener;
import app.license.validation.LicenseValidationHandler;
import app.license2.License;

import com.milerio.android.TApplication;

/**
 * Base of the screens that acquire a licence: the entered code is handed to the application's
 * licence, which is validated (for MOAS by the licence server); the result is shown in a dialog
 * and returned to the caller.
 */
public abstract class AbstractLicenseAcquisition extends Activity implements LicenseResultListener {

    public static final String STATE_MESSAGE = "successMessage";

    public View contentView;
    public View progressView;
    public String successMessage;
    public LicenseValidationHandler handler;
    public License license;

    /**
     * Text of the result dialog.
     *
     * @param action licence type.
     * @param result 0 valid, 1 error, 2 not licensed, 3 reset.
     */
    public abstract String formatMessage(int action, int result, String detail, Throwable ex);

    public void restoreState(Bundle savedInstanceState) {
        successMessage = savedInstanceState == null ? null : savedInstanceState.getString(STATE_MESSAGE);
        showProgress(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_MESSAGE, successMessage);
    }

    /**
     * Validates the application's licence with the given activation code (null: as it is stored).
     */
    public void acquireLicense(String code) {
        showProgress(true);
        license = ((TApplication) getApplication()).licenseConfig.createLicense();
        if (code != null) {
            license.set(code);
        }
        handler = new LicenseValidationHandler(false);
        handler.listener = this;
        // every licence reports its result through the handler, also when it returns false
        license.validate(handler);
    }

    @Override
    public void onResult(int licenseType, int status, String detail, Throwable error) {
        showProgress(false);
        successMessage = formatMessage(licenseType, status, detail, error);
        // the licence kept by the configuration (the purchase record) stays bound
        LicenseInfo config = ((TApplication) getApplication()).licenseConfig;
        if (license != null && license != config.cachedLicense) {
            license.release();
        }
        license = null;
        // the application's licence state follows the new licence data
        config.startValidation();
        new AlertDialog.Builder(this)
                .setMessage(successMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new app.password.ui.LicenseResultListener(this))
                .show();
    }

    public void showProgress(boolean running) {
        if (contentView != null) {
            contentView.setVisibility(running ? View.GONE : View.VISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(running ? View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Wraps the Google Play licensing library behind the app's License interface. A
 * ServerManagedPolicy caches server responses, keyed with SALT, the package name and the device
 * ID. validate either answers at once from the policy's cached validity timestamp or starts an
 * asynchronous check. The library then calls allow, dontAllow or applicationError, and each of
 * these sets licenseStatus, reports through the stored ErrorListener and clears it. A non-null
 * listener therefore marks a check in progress. setPayload replaces the checker whenever the
 * public key changes.
 */
package com.milerio.android.license;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.ApplicationErrorCode;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import app.license.validation.AndroidLicense;
import app.logging.Logger;
import app.license2.License;
import app.license2.ErrorListener;

import java.util.Calendar;

public class AndroidLVLicense implements License, LicenseCheckerCallback {

    // Salt for the response obfuscator (placeholder value)
    public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0 };

    public static Logger LOG = AndroidLicense.logger;

    public Context context;

    public String payload;

    public ErrorListener listener;

    public LicenseChecker checker;

    public ServerManagedPolicy policy;

    /**
     * 0 means a check is running, negative values are failure codes, and a positive value is the
     * time in milliseconds until which the license is valid.
     */
    public long licenseStatus;

    public AndroidLVLicense(Context context, String googlePlayKey) {
        final String packageName = context.getPackageName();
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        this.policy = new ServerManagedPolicy(context, new AESObfuscator(SALT, packageName, deviceId));
        this.checker = null;
        this.payload = null;
        this.licenseStatus = -2L;
        this.context = context;

        // Creates the first checker and leaves the status at -1, overwriting the -2 set just
        // above.
        setPayload(googlePlayKey);
    }

    @Override
    public void release() {
        // Destroying the checker releases the library's service connection, and later validate
        // calls take the cached branch.
        if (checker != null) {
            checker.onDestroy();
            checker = null;
        }
    }

    @Override
    public int getType() {
        return 79;
    }

    @Override
    public boolean validate(ErrorListener listener) {
        long validUntil = getValidUntil();

        // A missing timestamp gives -3 from getValidUntil, which is always in the past, so a new
        // check runs whenever a checker exists.
        if (System.currentTimeMillis() > validUntil && checker != null) {
            // Only one check at a time; returning false tells the caller this request was not
            // started.
            if (this.listener != null) {
                LOG.logWarning("LVL instance just running", null);
                return false;
            }
            LOG.logVerbose("Calling LVL core...");
            // Marks the check as running until a callback replaces the value.
            licenseStatus = 0L;
            this.listener = listener;

            // Ask the licensing service, unless the policy still allows access from its cache
            checker.checkAccess(this);
        }
        else {
            LOG.logVerbose("Using cached value: " + validUntil);
            // The cached value is reported through the listener immediately, so the caller handles
            // both branches through the same callback.
            licenseStatus = validUntil;
            listener.onError(this, "Cached license", null);
        }

        return true;
    }

    @Override
    public long getStatus() {
        return licenseStatus;
    }

    public void allow() {
        licenseStatus = getValidUntil();

        listener.onError(this, "Allow by Android Market", null);
        listener = null;
    }

    public void applicationError(ApplicationErrorCode errorCode) {
        long validUntil = getValidUntil();

        // A still-valid cached timestamp overrides the error; otherwise a device without
        // Play-managed installs gets -3, and any other error gets -1.
        if (validUntil > 0)
            licenseStatus = validUntil;
        else
            if (errorCode == ApplicationErrorCode.NOT_MARKET_MANAGED)
                licenseStatus = -3L;
            else
                licenseStatus = -1L;

        listener.onError(this, errorCode == null ? "No error code available" : errorCode.name(), null);
        listener = null;
    }

    public void dontAllow(Object message) {
        long validUntil;

        // As in applicationError, a cached validity wins; a RETRY response maps to -1 and a
        // definite refusal maps to -2.
        if ((validUntil = getValidUntil()) > 0)
            licenseStatus = validUntil;
        else
            if (policy.lastResponse == Policy.LicenseResponse.RETRY)
                licenseStatus = -1L;
            else
                licenseStatus = -2L;

        listener.onError(this, message != null ? message.toString() : "Don't allow by Google Play", null);
        listener = null;
    }

    public final long getValidUntil() {
        long time = policy.validityTimestamp;
        // Zero means no server timestamp, which is reported as -3; negative values pass through
        // unchanged.
        if (time == 0) {
            time = -3L;
        }
        if (time > 0) {
            // the license stays valid for six months after the server's validity timestamp
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            calendar.add(Calendar.MONTH, 6);

            // E.g. a server timestamp t becomes t plus six calendar months, in milliseconds.
            time = calendar.getTimeInMillis();
        }

        return time;
    }

    @Override
    public Object get() {
        return payload;
    }

    @Override
    public void set(Object value) {
        setPayload((String) value);
    }

    @Override
    public String toString() {
        return "Google Play " + licenseStatus;
    }

    public void setPayload(String payload) {
        // The old checker is destroyed first so its service binding is not left open when the key
        // changes.
        if (checker != null) {
            checker.onDestroy();
            checker = null;
        }

        this.payload = payload;
        this.licenseStatus = -1L;

        // The checker is built from the shared policy, so the cached responses and validity carry
        // over to the new key.
        checker = new LicenseChecker(context, policy, payload, LOG);
    }

}

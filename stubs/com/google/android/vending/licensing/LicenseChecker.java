// Stand-in for the Google Play Licensing Library (LVL, not served): asks Google Play's licensing
// service (com.android.vending) about this app. It always refuses: when no licensing service can be
// bound (as on this host) the check ends in RETRY, and a bound service gets NOT_LICENSED, since this
// stand-in speaks no licensing protocol and verifies no server answer.
package com.google.android.vending.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.logging.Logger;

import com.android.vending.licensing.ILicensingService;

import java.util.ArrayList;
import java.util.List;

public class LicenseChecker implements ServiceConnection {

    private final Context context;
    private final Policy policy;
    private final String publicKey;
    private final Logger logger;
    private final List<LicenseCheckerCallback> pending = new ArrayList<>();
    private boolean bound;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey, Logger logger) {
        this.context = context;
        this.policy = policy;
        this.publicKey = encodedPublicKey;
        this.logger = logger;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        if (policy.allowAccess()) {
            logger.logVerbose("Using cached license response");
            callback.allow();
            return;
        }
        if (bound) {
            pending.add(callback);
            return;
        }
        logger.logVerbose("Binding to licensing service.");
        Intent intent = new Intent(ILicensingService.class.getName());
        intent.setPackage("com.android.vending");
        try {
            if (context.getPackageManager().resolveService(intent, 0) != null
                    && context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                bound = true;
                pending.add(callback);
            } else {
                handleServiceConnectionError(callback, "Could not bind to service.");
            }
        } catch (SecurityException e) {
            callback.applicationError(ApplicationErrorCode.MISSING_PERMISSION);
        }
    }

    private void handleServiceConnectionError(LicenseCheckerCallback callback, String message) {
        logger.logWarning(message, null);
        policy.processServerResponse(Policy.LicenseResponse.RETRY);
        if (policy.allowAccess()) {
            callback.allow();
        } else {
            callback.dontAllow(Policy.LicenseResponse.RETRY);
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        // no answer of a licensing service is taken as a licence here
        for (LicenseCheckerCallback callback : pending) {
            policy.processServerResponse(Policy.LicenseResponse.NOT_LICENSED);
            callback.dontAllow(Policy.LicenseResponse.NOT_LICENSED);
        }
        pending.clear();
        onDestroy();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        bound = false;
    }

    public synchronized void onDestroy() {
        if (bound) {
            context.unbindService(this);
            bound = false;
        }
    }
}

/*
 * Routes billing client callbacks to one shared IabEnvironment: setup completion, disconnection,
 * purchase updates, acknowledge and consume responses, and a separate activation-code path. The
 * setup, acknowledge, consume and activation handlers lock the environment, and the first three
 * act only while its client is ready. On code 0 (OK) they load purchases or send a local broadcast
 * named after an IabAction. On -1 (service disconnected) they call startSetup again. Other codes
 * become a formatted error broadcast.
 */
package app.billing;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.milerio.android.barcodekbd.demo.R;

import app.license.AppUtils;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.milerio.android.vending.billing.TIabException;

import java.util.List;

public class BillingCallbacks implements BillingClientStateListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, ConsumeResponseListener {
    /**
     * Shared with the other billing classes; the synchronized handlers lock on this object, so
     * they never run at the same time as one another.
     */
    public final IabEnvironment environment;

    public BillingCallbacks(IabEnvironment environment, StubListener o) {

        this.environment = environment;
    }

    @Override
    public void onPurchasesUpdated(BillingResult transactionResult, List purchases) {
        // Passes the result and the purchase list through unchanged, without taking the
        // environment lock.
        this.environment.handleOwnedItemsResult(transactionResult, purchases);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult transactionResult) {

        IabEnvironment localThis = this.environment;
        synchronized (localThis) {
            // Responses that arrive after the client stopped being ready are dropped without any
            // broadcast.
            if (localThis.isClientReady()) {
                String msgId;
                switch(transactionResult.getResponseCode()) {
                    case 0:
                        // The action string comes from the IabAction class and constant name
                        // through AppUtils.formatName, so receivers must register for the same
                        // formatted string.
                        Intent intent = new Intent(AppUtils.formatName(IabAction.class, IabAction.PURCHASE_ACKNOWLEDGED.name()));
                        LocalBroadcastManager.getInstance(localThis.context).sendBroadcast(intent);
                        return;

                    case -1:
                        // A lost service connection is reconnected rather than reported as an
                        // error.
                        localThis.startSetup();
                        return;

                    case 1:
                        // User cancellation ends silently, without an error broadcast.
                        return;
                }

                // Any other code, for example 6, falls out of the switch to here; the debug
                // message is inserted into the localized template.
                msgId = String.format(localThis.context.getString(R.string.commons_billing_iab_error_acknowledge_purchase),transactionResult.getDebugMessage());
                localThis.broadcastError(msgId);
            }
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult transactionResult) {

        synchronized (this.environment) {
            IabEnvironment localThis = this.environment;
            // Stored before the ready check, so lastResult is updated even when the rest of the
            // callback is skipped.
            localThis.lastResult = transactionResult;
            if (localThis.isClientReady()) {
                String msgId;
                switch(transactionResult.getResponseCode()) {
                    case 0:
                        try {
                            // Purchases are loaded only after a successful setup; a TIabException
                            // becomes an error broadcast and is not rethrown.
                            localThis.loadPurchases();
                        } catch (TIabException e) {
                            localThis.broadcastError(e.getMessage());
                        }
                        return;

                    case -1:
                        localThis.startSetup();
                        return;
                }

                msgId = String.format(localThis.context.getString(R.string.commons_billing_iab_error_setup),transactionResult.getDebugMessage());
                localThis.broadcastError(msgId);
                // After a setup failure the error is broadcast first, then validateLicense runs.
                localThis.validateLicense();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

        IabEnvironment localThis = this.environment;
        try {
            // If startSetup throws a RuntimeException, the code disconnects and tries exactly once
            // more; a second exception propagates to the caller.
            localThis.startSetup();
        } catch (RuntimeException e) {
            IabEnvironment.logger.logNotice("Connection lost and failed restart connection.");
            localThis.disconnect();
            localThis.startSetup();
        }
    }

    @Override
    public void onConsumeResponse(BillingResult transactionResult, String msg) {

        synchronized (this.environment) {
            IabEnvironment localThis = this.environment;
            if (localThis.isClientReady()){
                String message;
                // Codes are handled as in onAcknowledgePurchaseResponse, but success broadcasts
                // PURCHASE_CONSUMED.
                switch(transactionResult.getResponseCode()) {
                    case 0:

                        Intent intent = new Intent(AppUtils.formatName(IabAction.class, IabAction.PURCHASE_CONSUMED.name()));
                        LocalBroadcastManager.getInstance(localThis.context).sendBroadcast(intent);
                        return;

                    case -1:

                        localThis.startSetup();
                        return;

                    case 1:
                        return;
                }

                message = String.format(
                        localThis.context.getString(R.string.commons_billing_iab_error_consume_purchase),
                        transactionResult.getDebugMessage());
                localThis.broadcastError(message);
            }
        }
    }

    public void onActivationCode(ActivationState activationCode) {

        IabEnvironment localThis = this.environment;
        synchronized (localThis) {
            // Builds a license state from the activation code alone; valid is set to true before
            // computeStatus runs, so the status is computed with valid already true.
            LicenseState licenseState = new LicenseState(null, activationCode, null);
            licenseState.valid = true;
            licenseState.status = licenseState.computeStatus();
            localThis.setLicenseState(licenseState);

            String actionName = IabAction.MOAS_ACTIVATION_CODE_READ.name();
            String activationCodeReadActionKey = AppUtils.formatName(IabAction.class, actionName);
            Intent moa_action_activation_code_read = new Intent(activationCodeReadActionKey);
            // The broadcast is sent inside the lock, after the new license state is installed, so
            // receivers can read that state.
            LocalBroadcastManager.getInstance(localThis.context).sendBroadcast(moa_action_activation_code_read);
        }
    }
}

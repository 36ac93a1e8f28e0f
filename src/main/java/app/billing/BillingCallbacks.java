package app.billing;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.milerio.android.barcodekbd.demo.R;

import app.license.AppUtils;

import java.util.List;

/**
 * Routes billing callbacks to one IabEnvironment, mostly under that environment's lock.
 */
public class BillingCallbacks implements c.a.a.a.e_2, c.a.a.a.o, c.a.a.a.b_2, c.a.a.a.k {
    public final IabEnvironment environment;

    public BillingCallbacks(IabEnvironment environment, StubListener o) {

        this.environment = environment;
    }

    @Override
    public void a(c.a.a.a.i_2 transactionResult, List purchases) {
        this.environment.handlePurchasesUpdated(transactionResult, purchases);
    }

    @Override
    public void b(c.a.a.a.i_2 transactionResult) {

        IabEnvironment localThis = this.environment;
        synchronized (localThis) {
            if (localThis.isClientReady()) {
                String msgId;
                switch(transactionResult.a) {
                    case 0:
                        // Receivers must build the action name the same way, with
                        // AppUtils.formatName and the enum name.
                        Intent intent = new Intent(AppUtils.formatName(IabAction.class, IabAction.PURCHASE_ACKNOWLEDGED.name()));
                        LocalBroadcastManager.getInstance(localThis.context).sendBroadcast(intent);
                        return;

                    case -1:
                        localThis.startSetup();
                        return;

                    // Code 1 ends silently with no broadcast; codes other than 0, -1 and 1 are
                    // reported as errors.
                    case 1:
                        return;
                }

                msgId = String.format(localThis.context.getString(R.string.commons_billing_iab_error_acknowledge_purchase),transactionResult.b);
                localThis.broadcastError(msgId);
            }
        }
    }

    @Override
    public void c(c.a.a.a.i_2 transactionResult) {

        synchronized (this.environment) {
            IabEnvironment localThis = this.environment;
            // Stored before the readiness check, so the last result is kept even when the client
            // is not ready.
            localThis.lastResult = transactionResult;
            if (localThis.isClientReady()) {
                String msgId;
                switch(transactionResult.a) {
                    case 0:
                        localThis.loadPurchases();
                        return;

                    case -1:
                        localThis.startSetup();
                        return;
                }

                // On any code other than 0 or -1, the error is broadcast and then the license is
                // validated.
                msgId = String.format(localThis.context.getString(R.string.commons_billing_iab_error_setup),transactionResult.b);
                localThis.broadcastError(msgId);
                localThis.validateLicense();
            }
        }
    }

    @Override
    public void e() {

        // Not synchronized, unlike the other callbacks here.
        IabEnvironment localThis = this.environment;
        try {
            localThis.startSetup();
        } catch (RuntimeException e) {
            // Disconnects and retries setup once; a second failure propagates to the caller.
            IabEnvironment.logger.logNotice("Connection lost and failed restart connection.");
            localThis.disconnect();
            localThis.startSetup();
        }
    }

    @Override
    public void f(c.a.a.a.i_2 transactionResult, String msg) {

        synchronized (this.environment) {
            IabEnvironment localThis = this.environment;
            if (localThis.isClientReady()){
                String message;
                switch(transactionResult.a) {
                    case 0:

                        Intent intent = new Intent(AppUtils.formatName(IabAction.class, IabAction.PURCHASE_CONSUMED.name()));
                        LocalBroadcastManager.getInstance(localThis.context).sendBroadcast(intent);
                        return;

                    case -1:

                        localThis.startSetup();
                        return;

                    // As with acknowledge, code 1 is ignored without broadcasting an error.
                    case 1:
                        return;
                }

                message = String.format(
                        localThis.context.getString(R.string.commons_billing_iab_error_consume_purchase),
                        transactionResult.b);
                localThis.broadcastError(message);
            }
        }
    }

    public void onActivationCodeRead(ActivationCode activationCode) {

        IabEnvironment localThis = this.environment;
        synchronized (localThis) {
            // activated is set before status is evaluated, and the state is stored before the
            // broadcast is sent.
            LicenseState licenseState = new LicenseState(null, activationCode, null);
            licenseState.activated = true;
            licenseState.status = licenseState.evaluateStatus();
            localThis.setLicenseState(licenseState);

            String actionName = IabAction.MOAS_ACTIVATION_CODE_READ.name();
            String activationCodeReadActionKey = AppUtils.formatName(IabAction.class, actionName);
            Intent moa_action_activation_code_read = new Intent(activationCodeReadActionKey);
            LocalBroadcastManager.getInstance(localThis.context).sendBroadcast(moa_action_activation_code_read);
        }
    }
}

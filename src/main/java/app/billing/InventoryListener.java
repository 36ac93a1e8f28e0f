/*
 * Receives purchase updates and product detail query results on behalf of a BillingManager and
 * locks the manager for each callback. Purchase updates go to the manager's billing service, and a
 * TIabException becomes an error broadcast. Detail results with code 0 are merged into the manager
 * and then announced. Code -1 restarts setup through the manager's environment, code 1 is ignored,
 * and any other code broadcasts a localized query error that carries the debug message.
 */
package app.billing;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.TIabException;

import app.billing.iab.BillingManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;
import java.util.Locale;

public class InventoryListener implements PurchasesUpdatedListener, SkuDetailsResponseListener {

    public final BillingManager billingManager;

    public InventoryListener(BillingManager billingManager, StubHandler p) {
        this.billingManager = billingManager;
    }

    @Override
    public void onPurchasesUpdated(BillingResult transactionResult, List purchases) {
        synchronized (this.billingManager) {
            try {
                BillingManager localThis = this.billingManager;
                // A TIabException from this call chain is reported as an error broadcast rather
                // than propagated.
                localThis.getBillingService().handleOwnedItemsResult(transactionResult, purchases
                );
            } catch (TIabException e) {
                this.billingManager.broadcastError(e.getMessage());
            }
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult transactionResult, List skuDetails) {
        synchronized (this.billingManager) {
            switch (transactionResult.getResponseCode()) {
                case -1:
                    this.billingManager.environment.startSetup();
                    break;
                case 0:
                    try {
                        this.billingManager.mergeSkuDetails(skuDetails);
                        // The details-loaded broadcast goes out only after a successful merge; if
                        // the merge fails, this broadcast is skipped and the error is sent
                        // instead.
                        this.billingManager.broadcastDetailsLoaded();
                    } catch (TIabException e) {
                        this.billingManager.broadcastError(e.getMessage());
                    }
                    break;
                case 1:
                    // 1: BILLING_RESPONSE_RESULT_USER_CANCELED
                    // Ignore canceled by user.
                    break;
                default:
                    // Reached for every code except -1, 0 and 1; the template is formatted with
                    // the device's default locale.
                    this.billingManager
                            .broadcastError(String.format(Locale.getDefault(),
                                    this.billingManager.context.getString(R.string.commons_billing_iab_error_query_inventory),transactionResult.getDebugMessage()));
            }
        }
        
    }
}

/*
 * Holds the state of the billing list screen and turns billing data into list entries. getItems
 * returns one PurchaseEntry per purchase from the BillingManager, then at most one entry for the
 * environment's current license state. refresh either reloads purchases through the IabEnvironment
 * or, depending on whether SKU details are cached, queries them or rebuilds the product cache.
 * Failures in refresh are broadcast through the BillingManager as error messages. finished and
 * elapsedTicks are written by BillingCountDownTimer.
 */
package app.billing.iab2;

import android.app.Activity;

import app.billing.IabEnvironment;
import app.billing.LicenseState;
import app.billing.ProductPurchase;
import app.billing.PurchaseEntry;
import app.billing.iab.BillingManager;
import app.logging.Logger;

import com.milerio.android.vending.billing.TIabException;
import com.milerio.android.vending.billing.activity.IabListActivity_Base;

import java.util.ArrayList;
import java.util.List;

public class IabListModel {
    /**
     * Shares the logger of IabListActivity_Base.
     */
    public static Logger logger = IabListActivity_Base.logger;
    public Activity activity = null;
    /**
     * manager and service must be set before getItems or refresh are called; both methods
     * dereference them.
     */
    public IabEnvironment manager = null;
    public BillingManager service = null;

    public String message = "";
    public boolean enabled = true;
    public String errorText = "";
    /**
     * finished and elapsedTicks are driven by BillingCountDownTimer.
     */
    public boolean finished = false;
    public int elapsedTicks = 0;

    /**
     * Product entries always come first and the license entry last; sorting is left to the caller.
     */
    public List getItems() {
        final List<PurchaseEntry> list = new ArrayList<>();
        // getPurchases must return an ArrayList of ProductPurchase, or this cast fails.
        for (final ProductPurchase productPurchase : (ArrayList<ProductPurchase>) this.service.getPurchases()) {
            list.add(new PurchaseEntry(productPurchase));
        }
        final BillingManager service = this.service;
        final List<LicenseState> purchases;
        // Locks are taken in the order service, then environment; other code holding both must use
        // the same order to avoid a deadlock.
        synchronized (service) {
            purchases = new ArrayList<>();
            try {
                final IabEnvironment billingService = service.getBillingService();
                LicenseState purchase;
                synchronized (billingService) {
                    if (billingService.licenseInfo == null) {
                        purchase = null;
                    } else {
                        // The license state is read under the environment's lock; a missing
                        // licenseInfo or purchase adds no license entry.
                        purchase = billingService.licenseInfo.purchase;
                    }
                }
                if (purchase != null) {
                    // The entry is built from a new LicenseState made from the current one, not
                    // from the environment's own object.
                    purchases.add(new LicenseState(purchase));
                }
            }
            catch (TIabException tIabException) {
                // ignored: the list then holds no license entry
            }
        }
        for (final LicenseState licenseState : purchases) {
            list.add(new PurchaseEntry(licenseState));
        }
        return list;
    }

    /**
     * With reload true, purchases are reloaded through the environment. Otherwise, missing SKU
     * details are queried for "inapp" and "subs", while cached details only rebuild the product
     * cache and announce that details are loaded.
     */
    public void refresh(final boolean reload) {
        if (reload) {
            try {
                this.manager.loadPurchases();
            } catch (TIabException ex) {
                this.service.broadcastError(ex.getMessage());
            }
        }
        else {
            final BillingManager service = this.service;
            synchronized (service) {
                try {
                    final IabEnvironment billingService = service.getBillingService();
                    final boolean hasDetails;
                    synchronized (billingService) {
                        hasDetails = !billingService.detailsMap.isEmpty();
                    }
                    // An empty detailsMap means SKU details were never loaded, so both the in-app
                    // and the subscription SKU lists are queried.
                    if (!hasDetails) {
                        final IabEnvironment environment = service.getBillingService();
                        final List skuList = environment.getSkuList();
                        final List subscriptionList = environment.getSubscriptionList();
                        service.querySkuDetails("inapp", skuList);
                        service.querySkuDetails("subs", subscriptionList);
                    } else {
                        service.refreshProductCache();
                        service.broadcastDetailsLoaded();
                    }
                }
                catch (TIabException ex) {
                    service.broadcastError(ex.getMessage());
                }
            }
        }
    }
}

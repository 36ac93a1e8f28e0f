/*
 * Supplies the SKU lists for this app's billing environment: one fixed in-app product id and an
 * empty subscription list. Both getters return the stored lists themselves under the object's
 * lock, so callers see any later changes to them.
 */
package app.billing.iab;

import android.content.Context;

import app.billing.IabEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing environment with the SKUs of this application.
 */
public class ProductBillingClient extends IabEnvironment {

    public List defaultSkus;
    public List subscriptionSkus;
    public List inAppSkus;

    public ProductBillingClient(Context p_context) {
        super(p_context);
        defaultSkus = new ArrayList();
        defaultSkus.add("com.milerio.android.barcodekbd.full");

        subscriptionSkus = new ArrayList();
        inAppSkus = new ArrayList();
    }

    @Override
    public List getSkuList() {
        synchronized (this) {
            return this.defaultSkus;
        }
    }

    @Override
    public List getSubscriptionList() {
        synchronized (this) {
            return this.subscriptionSkus;
        }
    }
}

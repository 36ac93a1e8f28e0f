package app.billing.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.billing.IabAction;
import app.billing.IabEnvironment;
import app.billing.InventoryListener;
import app.billing.ProductPurchase;
import app.license.AppUtils;
import app.logging.Logger;

import c.a.a.a.c0;
import c.a.a.a.d_2;
import c.a.a.a.e0;
import c.a.a.a.f_2;
import c.a.a.a.g_2;
import c.a.a.a.i0;
import c.a.a.a.m;
import c.a.a.a.q;
import c.a.a.a.w;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.TIabBroadcastReceiver;
import com.milerio.android.vending.billing.TIabException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * The activity specific part of the billing client.
 */
public class BillingManager {

    public static Logger logger = IabEnvironment.logger;
    public IabEnvironment environment;
    public Context context;
    public InventoryListener listener;
    public d_2 billingClient;
    public Activity activity;

    /**
     * The client is read once under the environment lock. A client replaced later in the
     * environment is not seen by this manager.
     */
    public BillingManager(IabEnvironment p_environment, Activity p_activity) {
        environment = p_environment;
        context = environment.context;
        d_2 client;
        synchronized (environment) {
            client = environment.billingClient;
        }
        billingClient = client;
        activity = p_activity;
        listener = new InventoryListener(this);
    }

    /**
     * Both getters throw TIabException with a localized message while the environment reports the
     * client as not ready.
     */
    public d_2 getBillingClient() throws TIabException {
        if (!environment.isClientReady()) {
            throw new TIabException(context.getString(R.string.commons_billing_iab_error_not_connected));
        }
        return billingClient;
    }

    public IabEnvironment getBillingService() throws TIabException {
        IabEnvironment environment = this.environment;
        if (!environment.isClientReady()) {
            throw new TIabException(context.getString(R.string.commons_billing_iab_error_not_connected));
        }
        return environment;
    }

    /**
     * Works on a snapshot taken under the environment lock, and returns an empty list when not
     * connected.
     */
    public synchronized List<ProductPurchase> getPurchases() {
        List<ProductPurchase> result = new ArrayList<>();
        try {
            IabEnvironment service = getBillingService();
            Map<String, ProductPurchase> cache;
            synchronized (service) {
                cache = new HashMap<>(service.skuCache);
            }
            for (Map.Entry<String, ProductPurchase> entry : cache.entrySet()) {
                ProductPurchase details = entry.getValue();
                ProductPurchase copy = null;
                try {
                    copy = new ProductPurchase(details);
                } catch (JSONException e) {
                }
                // A product whose copy throws JSONException is added as a null element.
                result.add(copy);
            }
        } catch (TIabException e) {
            // Not connected: return an empty list
        }
        return result;
    }


    /**
     * Launch the purchase UI for the given product.
     *
     * @param product The product the user wants to purchase.
     * @throws TIabException If the billing client is not connected.
     */
    public void launchPurchaseFlow(q product) throws TIabException {
        f_2 builder = new f_2(null);
        ArrayList<q> products = new ArrayList<>();
        products.add(product);
        builder.d = products;
        g_2 billingFlowParams = builder.a();
        // Throws TIabException before any purchase UI starts when the client is not ready.
        getBillingClient().d(activity, billingFlowParams);
    }

    /**
     * Launch the purchase UI for the given product.
     *
     * @param product The product the user wants to purchase.
     * @param purchase An existing purchase whose data is passed to the flow, or null.
     * @throws TIabException If the billing client is not connected.
     */
    public void launchPurchaseFlowWithAccount(q product, m purchase) throws TIabException {
        f_2 builder = new f_2(null);
        ArrayList<q> products = new ArrayList<>();
        products.add(product);
        builder.d = products;
        // Purchase data is passed only when purchase.b() is non-empty. Otherwise this behaves like
        // launchPurchaseFlow.
        if (purchase != null && !TextUtils.isEmpty(purchase.b())) {
            String first = purchase.b();
            String second = purchase.a();
            builder.a = first;
            builder.b = second;
            builder.c = 1;
        }
        g_2 billingFlowParams = builder.a();
        getBillingClient().d(activity, billingFlowParams);
    }


    public void broadcastError(String errorMessage) {
        // The action name comes from AppUtils.formatName, so receivers must register with the same
        // formatted name.
        Intent error = new Intent(AppUtils.formatName(IabAction.class, IabAction.ERROR.name()));
        error.putExtra(TIabBroadcastReceiver.EXTRA_ERROR_MESSAGE, errorMessage);
        b.s.a.d_2.a(context).c(error);
    }

    public void broadcastDetailsLoaded() {
        Intent loaded = new Intent(AppUtils.formatName(IabAction.class, IabAction.DETAILS_LOADED.name()));
        b.s.a.d_2.a(context).c(loaded);
    }

    /**
     * Entries are added or replaced in the shared cache, never removed.
     */
    public synchronized void updateProductCache(Map<String, ProductPurchase> details) {
        IabEnvironment env = this.environment;
        synchronized (env) {
            env.skuCache.putAll(details);
        }
    }

    public final void querySkuDetails(String itemType, List<String> productIdList) throws TIabException {
        // Bail if there is nothing to do
        if (productIdList.isEmpty()) {
            // An empty list returns before any readiness check, so it never throws, even when not
            // connected.
            return;
        }

        // The setup must have completed
        IabEnvironment service = getBillingService();
        boolean available;
        synchronized (service) {
            available = service.playServicesAvailable;
        }
        if (!available) {
            throw new TIabException(context.getString(R.string.commons_billing_iab_error_setup_not_done));
        }

        // Requests are built from a copy, so later changes to the caller's list do not affect this
        // query.
        List<String> skuList = new ArrayList<>(productIdList);
        d_2 client = getBillingClient();
        InventoryListener listener = this.listener;
        // These two cases report a code to the listener instead of throwing.
        if (!client.c()) {
            listener.d(c0.m, null);
        } else if (TextUtils.isEmpty(itemType)) {
            c.b.a.b.i.l.a_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
            listener.d(c0.g, null);
        } else {
            List<e0> skuRequestsList = new ArrayList<>();
            for (String sku : skuList) {
                if (TextUtils.isEmpty(sku)) {
                    // One empty SKU aborts the whole query before anything is sent, including SKUs
                    // that were already checked.
                    throw new IllegalArgumentException("SKU must be set.");
                }
                skuRequestsList.add(new e0(sku, null));
            }

            //Query Google play for skuDetails
            w request = new w(client, itemType, skuRequestsList, null, listener);
            if (client.h(request, 30000L, new i0(listener)) == null) {
                // The request was not scheduled: report the failure to the listener
                listener.d(client.j(), null);
            }
        }
    }

    /**
     * Recomputes the owned flags of the products already cached and writes them back. No new
     * details are fetched.
     */
    public void refreshProductCache() throws TIabException {
        // Grab whatever might be available
        Map<String, ProductPurchase> existingDetails;
        // Locks this first, then the environment, the same order as updateProductCache and
        // getPurchases, to avoid deadlock.
        synchronized (this) {
            IabEnvironment env = this.environment;
            synchronized (env) {
                existingDetails = new HashMap<>(env.skuCache);
            }
        }
        markOwnedProducts(existingDetails);
        updateProductCache(existingDetails);
    }

    /**
     * Entries with null values are skipped. Throws TIabException when not connected.
     */
    public void markOwnedProducts(Map<String, ProductPurchase> result) throws TIabException {
        Set<String> owned = getBillingService().getOwnedItemsCache().getPurchasedSkus();
        for (String sku : result.keySet()) {
            ProductPurchase details = result.get(sku);
            if (details != null) {
                details.owned = owned.contains(sku);
            }

        }
    }

    /**
     * Order counts only SKUs that were returned, including those whose conversion fails. With
     * in-app A and B and subscription S all returned, they get 0, 1 and 2.
     */
    public void mergeSkuDetails(List<q> skuDetails) throws TIabException {
        Map<String, q> all = new HashMap<>();
        for (q skuDetails1 : skuDetails) {
            // If an id appears twice, the later entry replaces the earlier one.
            all.put(skuDetails1.a(), skuDetails1);
        }

        Map<String, ProductPurchase> result = new HashMap<>();
        int order = 0;
        // InApp SKUs must come first
        for (String sku : (List<String>) getBillingService().getSkuList()) {
            if (all.containsKey(sku)) {
                q details = all.get(sku);
                ProductPurchase product = null;
                if (details != null) {
                    try {
                        product = new ProductPurchase(details, order);
                    } catch (JSONException e) {
                        product = null;
                    }
                }
                if (product != null) {
                    result.put(sku, product);
                }
                order++;
            }
        }
        // Subscription SKUs must follow afterwards
        for (String sku : (List<String>) getBillingService().getSubscriptionList()) {
            if (all.containsKey(sku)) {
                q details = all.get(sku);
                ProductPurchase product = null;
                if (details != null) {
                    try {
                        product = new ProductPurchase(details, order);
                    } catch (JSONException e) {
                        product = null;
                    }
                }
                if (product != null) {
                    result.put(sku, product);
                }
                order++;
            }
        }
        markOwnedProducts(result);
        updateProductCache(result);
    }
}

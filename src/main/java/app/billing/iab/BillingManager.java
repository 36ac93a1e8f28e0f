/*
 * Wraps the shared billing environment and its BillingClient for one activity: it queries SKU
 * details, launches purchase flows, keeps the product cache in the environment's detailsMap and
 * sends local broadcasts. An async query from querySkuDetails reports to an InventoryListener
 * built with this manager, and mergeSkuDetails turns a list of SkuDetails into ordered
 * ProductPurchase entries, marks the owned ones and stores them. The environment's monitor guards
 * its client, detailsMap and playServicesAvailable. Where both locks are taken, this manager's
 * lock is always taken before the environment's.
 */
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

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

    /**
     * Shares the environment's logger, so billing output from both goes to one place.
     */
    public static Logger logger = IabEnvironment.logger;
    public IabEnvironment environment;
    public Context context;
    public InventoryListener listener;
    public BillingClient billingClient;
    public Activity activity;

    /**
     * The client is read once here under the environment's lock, and no method in this class
     * reassigns billingClient afterwards.
     */
    public BillingManager(IabEnvironment p_environment, Activity p_activity) {
        environment = p_environment;
        context = environment.context;
        BillingClient client;
        synchronized (environment) {
            client = environment.client;
        }
        billingClient = client;
        activity = p_activity;
        // This listener is handed to querySkuDetailsAsync as the callback for SKU detail
        // responses.
        listener = new InventoryListener(this, null);
    }

    /**
     * Readiness is checked on every call, so a client captured while disconnected is never
     * returned; callers get a TIabException with a localized message instead.
     */
    public BillingClient getBillingClient() throws TIabException {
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
     * The cache is copied under the environment's lock so that building the copies does not hold
     * it. The list follows HashMap order, not each product's order value, and when not connected
     * the TIabException is swallowed and an empty list comes back.
     */
    public synchronized List<ProductPurchase> getPurchases() {
        List<ProductPurchase> result = new ArrayList<>();
        try {
            IabEnvironment service = getBillingService();
            Map<String, ProductPurchase> cache;
            synchronized (service) {
                cache = new HashMap<>(service.detailsMap);
            }
            for (Map.Entry<String, ProductPurchase> entry : cache.entrySet()) {
                ProductPurchase details = entry.getValue();
                ProductPurchase copy = null;
                try {
                    copy = new ProductPurchase(details);
                } catch (JSONException e) {
                }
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
    public void launchPurchaseFlow(SkuDetails product) throws TIabException {
        // getBillingClient runs only after the params are built, so a disconnected client throws
        // TIabException without launching anything.
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(product);
        BillingFlowParams billingFlowParams = builder.build();
        getBillingClient().launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Launch the purchase UI for the given product.
     *
     * @param product The product the user wants to purchase.
     * @param purchase An existing purchase whose data is passed to the flow, or null.
     * @throws TIabException If the billing client is not connected.
     */
    public void launchPurchaseFlowWithAccount(SkuDetails product, Purchase purchase) throws TIabException {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(product);
        // With an existing purchase that has a SKU, its SKU and token are passed as the old SKU,
        // so the flow replaces it; the proration mode value 1 is passed as is.
        if (purchase != null && !TextUtils.isEmpty(purchase.getSku())) {
            String first = purchase.getSku();
            String second = purchase.getPurchaseToken();
            builder.setOldSku(first, second);
            builder.setReplaceSkusProrationMode(1);
        }
        BillingFlowParams billingFlowParams = builder.build();
        getBillingClient().launchBillingFlow(activity, billingFlowParams);
    }


    public void broadcastError(String errorMessage) {
        // The action name is built from the IabAction class and the constant name, so receivers
        // must build their filter the same way; the broadcast stays inside this app.
        Intent error = new Intent(AppUtils.formatName(IabAction.class, IabAction.ERROR.name()));
        error.putExtra(TIabBroadcastReceiver.EXTRA_ERROR_MESSAGE, errorMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(error);
    }

    public void broadcastDetailsLoaded() {
        Intent loaded = new Intent(AppUtils.formatName(IabAction.class, IabAction.DETAILS_LOADED.name()));
        LocalBroadcastManager.getInstance(context).sendBroadcast(loaded);
    }

    /**
     * putAll overwrites entries with the same SKU but never removes SKUs that are missing from the
     * argument.
     */
    public synchronized void updateProductCache(Map<String, ProductPurchase> details) {
        IabEnvironment env = this.environment;
        synchronized (env) {
            env.detailsMap.putAll(details);
        }
    }

    /**
     * An empty list returns before any readiness check, so it never throws even when disconnected.
     * Every SKU is checked before the query is sent, so one empty SKU aborts the whole query with
     * IllegalArgumentException.
     */
    public final void querySkuDetails(String itemType, List<String> productIdList) throws TIabException {
        // Bail if there is nothing to do
        if (productIdList.isEmpty()) {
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

        // The working copy keeps later changes to the caller's list out of the request.
        List<String> skuList = new ArrayList<>(productIdList);
        BillingClient client = getBillingClient();
        InventoryListener listener = this.listener;
        for (String sku : skuList) {
            if (TextUtils.isEmpty(sku)) {
                throw new IllegalArgumentException("SKU must be set.");
            }
        }

        //Query Google play for skuDetails
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build(), listener);
    }

    /**
     * The copy is shallow, so markOwnedProducts updates the owned flag on the very objects the
     * cache holds, and the write-back puts the same references again.
     */
    public void refreshProductCache() throws TIabException {
        // Grab whatever might be available
        Map<String, ProductPurchase> existingDetails;
        synchronized (this) {
            IabEnvironment env = this.environment;
            synchronized (env) {
                existingDetails = new HashMap<>(env.detailsMap);
            }
        }
        markOwnedProducts(existingDetails);
        updateProductCache(existingDetails);
    }

    public void markOwnedProducts(Map<String, ProductPurchase> result) throws TIabException {
        // A SKU missing from the owned set gets owned set to false; null entries are skipped.
        Set<String> owned = getBillingService().getOwnedItemsCache().getPurchasedSkus();
        for (String sku : result.keySet()) {
            ProductPurchase details = result.get(sku);
            if (details != null) {
                details.owned = owned.contains(sku);
            }

        }
    }

    /**
     * Response entries are indexed by SKU, and for a duplicate SKU the last one wins. SKUs in the
     * response that are in neither configured list are dropped. The order counter advances for
     * every SKU that is in the response, even when building the ProductPurchase fails. Example:
     * in-app list [a, b] and subscriptions [s], with a, b and s all returned but b's JSON failing,
     * gives a order 0 and s order 2, and b is left out.
     */
    public void mergeSkuDetails(List<SkuDetails> skuDetails) throws TIabException {
        Map<String, SkuDetails> all = new HashMap<>();
        for (SkuDetails skuDetails1 : skuDetails) {
            all.put(skuDetails1.getSku(), skuDetails1);
        }

        Map<String, ProductPurchase> result = new HashMap<>();
        int order = 0;
        // InApp SKUs must come first
        for (String sku : (List<String>) getBillingService().getSkuList()) {
            if (all.containsKey(sku)) {
                SkuDetails details = all.get(sku);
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
                SkuDetails details = all.get(sku);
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

// Stand-in for the Play Store's billing service behind the Google Play Billing Library (neither is
// available here). It answers unpaid: it connects, owns nothing, and every purchase flow ends
// cancelled by the user. Only a test's own call to own() makes it report a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps owned purchases in two static lists shared by every client until reset() empties them. Its
 * Client answers like a Play Store where nothing is bought: queries list only what own() added,
 * every purchase flow ends as cancelled, and a token that is not owned gives ITEM_NOT_OWNED while
 * connected.
 */
public final class StandInStore {

    private static final List<Purchase> inApp = new ArrayList<>();
    private static final List<Purchase> subs = new ArrayList<>();

    private StandInStore() {
    }

    /** For tests only: the store reports this purchase as owned from now on. */
    public static synchronized void own(String skuType, Purchase purchase) {
        list(skuType).add(purchase);
    }

    /** For tests only: the store owns nothing again. */
    public static synchronized void reset() {
        inApp.clear();
        subs.clear();
    }

    private static List<Purchase> list(String skuType) {
        return BillingClient.SkuType.SUBS.equals(skuType) ? subs : inApp;
    }

    private static synchronized Purchase findByToken(String token) {
        for (Purchase purchase : inApp) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        for (Purchase purchase : subs) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    static final class Client extends BillingClient {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener purchasesListener;
        private boolean ready;

        Client(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        private BillingResult state(int codeWhenReady) {
            return ready ? BillingResult.of(codeWhenReady, "")
                    : BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }

        @Override
        public synchronized boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            // The client is ready as soon as this runs, before the posted setup callback, whereas
            // the library becomes ready only after binding to the Play Store service.
            synchronized (this) {
                ready = true;
            }
            handler.post(() -> listener.onBillingSetupFinished(state(BillingResponseCode.OK)));
        }

        @Override
        public synchronized void endConnection() {
            ready = false;
        }

        @Override
        public synchronized BillingResult isFeatureSupported(String feature) {
            return state(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
                    : BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            synchronized (StandInStore.class) {
                BillingResult result = state(BillingResponseCode.OK);
                List<Purchase> owned = ready ? new ArrayList<>(list(skuType)) : null;
                return new Purchase.PurchasesResult(result, owned);
            }
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
            final BillingResult result = state(BillingResponseCode.OK);
            final List<SkuDetails> details = new ArrayList<>();
            if (ready) {
                try {
                    for (String sku : params.getSkusList()) {
                        // Every requested id gets made-up details, with the id as title and an
                        // empty price, whereas the library returns only products the store knows.
                        JSONObject json = new JSONObject().put("productId", sku).put("type", params.getSkuType())
                                .put("title", sku).put("description", "").put("price", "");
                        details.add(new SkuDetails(json.toString()));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            handler.post(() -> listener.onSkuDetailsResponse(result, ready ? details : null));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            BillingResult result = state(BillingResponseCode.OK);
            if (result.getResponseCode() == BillingResponseCode.OK) {
                // the user leaves the purchase screen without paying
                handler.post(() -> purchasesListener.onPurchasesUpdated(
                        BillingResult.of(BillingResponseCode.USER_CANCELED, "User canceled."), null));
            }
            return result;
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
            final BillingResult result = ownedResult(params.getPurchaseToken());
            handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
        }

        @Override
        public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
            final BillingResult result = ownedResult(params.getPurchaseToken());
            if (result.getResponseCode() == BillingResponseCode.OK) {
                synchronized (StandInStore.class) {
                    Purchase purchase = findByToken(params.getPurchaseToken());
                    inApp.remove(purchase);
                    subs.remove(purchase);
                }
            }
            handler.post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
        }

        private BillingResult ownedResult(String token) {
            if (!isReady()) {
                return state(BillingResponseCode.OK);
            }
            return findByToken(token) != null ? BillingResult.of(BillingResponseCode.OK, "")
                    : BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        }
    }
}

/*
 * Verifies a set of purchases on a background thread, rebuilds the owned-items cache, and then
 * reports on the main thread through the environment. bundle and listener must be assigned before
 * execute, because the constructor leaves both null and both phases read them. doInBackground
 * checks the RSA signature of each non-pending purchase and stops at the first failure. It then
 * refills the cache's SKU list and purchase map and acknowledges or consumes purchases that are
 * not yet acknowledged. Failures are kept in outcome.errorMessage, and onPostExecute turns them
 * into code 6 and an error broadcast, or calls notifyResult on code 0.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import app.identity.AppConfig;
import app.billing.iab.ProductBillingClient;
import app.billing.iab.PurchaseCache;
import app.logging.Logger;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.TIabException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchaseVerifyTask extends AsyncTask<Void, Integer, PurchaseResult> {
    
    public PurchaseOutcome outcome;
    
    public static Logger LOG = IabEnvironment.logger;

    @SuppressLint("StaticFieldLeak")
    public Context context;

    public PurchaseBundle bundle;
    public BillingCallbacks listener;

    public PurchaseVerifyTask(Context context) {
        super();
        this.context = context.getApplicationContext();
        this.bundle = null;
        this.listener = null;
    }

    /**
     * Returns true only when the purchase JSON, its signature and the configured key are all
     * non-empty and the Base64 signature verifies with SHA1withRSA against the Base64 X.509 RSA
     * key; verification failures and signature exceptions return false.
     */
    public final boolean verifySignature(Purchase purchase) {

        String publicKey, signedData, signature;
        // Locks the bundle's environment, cast to ProductBillingClient, while the public key is
        // read from the shared configuration.
        synchronized ((ProductBillingClient) this.bundle.item) {
            publicKey = AppConfig.getInstance().license.getPublicKey();
        }
        signedData = purchase.getOriginalJson();
        signature = purchase.getSignature();

        Logger LOG = BillingLog.LOG;
        boolean verified = false;

        // Any empty input returns false before the crypto APIs are used.
        if(TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            LOG.logDebug("-- Purchase verification failed: missing data.");
            return verified;
        }

        PublicKey key;

        try {

            // This decode is outside any IllegalArgumentException handler, so malformed key Base64
            // propagates out of verifySignature instead of returning false.
            byte[] bytes = Base64.decode(publicKey, Base64.DEFAULT);
            KeyFactory keyFactory;
            keyFactory = KeyFactory.getInstance("RSA");

            java.security.spec.X509EncodedKeySpec xkeySpec =
                    new X509EncodedKeySpec(bytes);
            key = keyFactory.generatePublic(xkeySpec);

        } catch(NoSuchAlgorithmException e) {
            // NoSuchAlgorithmException is "this can't happen" kind of an exception.
            throw new RuntimeException(e);

        } catch(InvalidKeySpecException e) {
            LOG.logNotice("-- Invalid key specification.");
            // A malformed key is rethrown unchecked rather than treated as a failed verification;
            // doInBackground catches only TIabException, so it is not caught there.
            throw new IllegalArgumentException(e);
        }

        byte[] asoData;

        try {
            // Only this decode's failure is turned into a false result.
            asoData = Base64.decode(signature, Base64.DEFAULT);

        } catch(IllegalArgumentException e) {
            LOG.logDebug("-- Base64 decoding failed.");
            return verified;
        }

        try {
            Signature sighash = Signature.getInstance("SHA1withRSA");

            sighash.initVerify(key);
            // The signature is checked over the JSON exactly as received, encoded with the
            // platform default charset.
            sighash.update(signedData.getBytes());

            if( !sighash.verify(asoData)) {
                LOG.logDebug("-- Signature verification failed...");
                return verified;
            }
            // Reached only when verify returned true; the exception branches below leave verified
            // false.
            verified = true;

        } catch(NoSuchAlgorithmException e) {
            LOG.logNotice("-- NoSuchAlgorithmException.");

        } catch(InvalidKeyException e) {
            LOG.logDebug("-- Invalid key specification.");

        } catch(SignatureException e) {
            LOG.logDebug("-- Signature exception.");
        }
        
        return verified;
    }
    
    @Override
    public PurchaseResult doInBackground(Void... params) {
        
        try {
            // Created before any work so the catch block below has an outcome to record the error
            // in.
            this.outcome = new PurchaseOutcome(this.bundle.state, (Placeholder)null);
            
            IabEnvironment self = this.bundle.item;
            Set purchases = this.bundle.skus;
            purchases.toString();

            HashSet validatedPurchases = new HashSet();
            for(Object choice : purchases) {
                Purchase purchase = (Purchase) choice;
                // Pending purchases (state 2) are not verified.
                int branchId = purchase.getPurchaseState() != 2 ? 1 : 2;
                switch(branchId) {
                case 1:
                    
                    // One bad signature throws and ends the whole run before the cache is touched,
                    // so the previous cache contents stay in place.
                    boolean valid = this.verifySignature(purchase);

                    if(valid) {
                        validatedPurchases.add(purchase);
                    } else {
                        String msgId = this.context.getString(R.string.commons_billing_license_msg_ERR_VERIFICATION_FAILED);
                        throw new TIabException(msgId);
                    }
                    break;
                case 2:
                    // Pending purchases are skipped without verification.
                    purchase.getSku();
                    purchase.getPurchaseToken();
                    break;
                }
            }
            
            // A missing cache is treated as not connected and reported with that message.
            PurchaseCache cache = self.getOwnedItemsCache();
            
            if(cache == null) {
                String message = this.context.getString(R.string.commons_billing_iab_error_not_connected);
                throw new TIabException(message);
            }

            List skuList = self.getSkuList();
            synchronized (cache) {
                // The SKU list is rebuilt from scratch, in-app SKUs first and then subscription
                // SKUs appended.
                cache.skus = new ArrayList<String>(skuList);
            }

            List subList = self.getSubscriptionList();
            synchronized (cache) {
                cache.skus.addAll(subList);
            }

            synchronized (cache) {
                // Cleared before refilling, so purchases no longer present drop out; pending
                // purchases are never re-added, because only validated purchases are inserted
                // below.
                cache.purchases.clear();
            }
            for(Object choice : validatedPurchases) {
                Purchase purchase = (Purchase) choice;
                
                boolean ackFlag = purchase.isAcknowledged();
                
                if(ackFlag) {
                    synchronized (self) {
                        // acknowledgedPurchases is keyed by purchase token; an already
                        // acknowledged purchase has its entry removed.
                        String orderId = purchase.getPurchaseToken();
                        boolean hasKey = self.acknowledgedPurchases.containsKey(orderId);
                        if(hasKey) {
                            self.acknowledgedPurchases.remove(orderId);
                        }
                    }
                } else {
                    List consumableItems = new ArrayList();
                    String sku = purchase.getSku();
                    // only consumable products are consumed; the others (the full version) are acknowledged
                    if(consumableItems.contains(sku)) {
                        self.consume(purchase);
                    } else {
                        self.acknowledge(purchase);
                    }
                }
                
                synchronized (cache) {
                    // Keyed by the SKU; a later purchase with the same SKU replaces an earlier one.
                    cache.purchases.put(purchase.getSku(), purchase);
                }
            }
            
        } catch (TIabException e) {
            LOG.logNotice("-- Error: %s", e.getMessage());
            this.outcome.errorMessage = e.getMessage();
        }

        // The result is returned even on error; the failure travels separately in
        // outcome.errorMessage.
        return(this.outcome.result);
    }

    @Override
    public void onPostExecute(PurchaseResult result) {

        // Runs on the main thread after doInBackground; a null message means success.
        String msg_id = this.outcome.errorMessage;

        BillingResult response;
        BillingResult.Builder builder = BillingResult.newBuilder();

        if(msg_id == null) {
            
            builder.setResponseCode(0);
            response = builder.build();
            
        } else {
            
            // Code 6 carries the stored message as debug text, and code 0 signals success.
            builder.setResponseCode(6);
            builder.setDebugMessage(this.outcome.errorMessage);
            response = builder.build();
            
        }

        BillingCallbacks self = this.listener;
        PurchaseType purchaseState = result.type;
        IabEnvironment environment = self.environment;
        synchronized (environment) {
            // If the client is no longer ready when verification ends, the outcome is dropped
            // without notification.
            if (environment.isClientReady()) {
                if (response.getResponseCode() == 0) {
                    // Passes on the event kind from the bundle, for example PURCHASES_UPDATED.
                    environment.notifyResult(purchaseState);
                } else {
                    environment.broadcastError(response.getDebugMessage());
                }
            }
        }
    }
}

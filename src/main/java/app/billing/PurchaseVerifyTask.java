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

/**
 * Verifies a PurchaseBundle in the background, refreshes the owned-items cache, and reports to the
 * environment on the main thread.
 */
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
     * Returns false for missing data, bad Base64 or a failed check; a malformed public key throws
     * instead.
     */
    public final boolean verifySignature(c.a.a.a.m purchase) {

        String publicKey, signedData, signature;
        // Locks the bundle's item cast to ProductBillingClient, so any other IabEnvironment type
        // fails with ClassCastException.
        synchronized ((ProductBillingClient) this.bundle.item) {
            publicKey = AppConfig.getInstance().licenseManager.getLicenseInfo().getPublicKey();
        }
        signedData = purchase.a;
        signature = purchase.b;

        Logger LOG = BillingLog.LOG;
        boolean verified = false;

        if(TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            LOG.logDebug("-- Purchase verification failed: missing data.");
            return verified;
        }

        PublicKey key;

        try {

            // The key is expected as Base64 of an X.509 SubjectPublicKeyInfo encoding.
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
            // Rethrown unchecked, so a bad key stops the whole task instead of only failing this
            // purchase.
            throw new IllegalArgumentException(e);
        }

        byte[] asoData;

        try {
            asoData = Base64.decode(signature, Base64.DEFAULT);

        } catch(IllegalArgumentException e) {
            LOG.logDebug("-- Base64 decoding failed.");
            return verified;
        }

        try {
            // SHA1withRSA must match the scheme that produced the signature, or every purchase
            // fails.
            Signature sighash = Signature.getInstance("SHA1withRSA");

            sighash.initVerify(key);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            sighash.update(signedData.getBytes());

            if( !sighash.verify(asoData)) {
                LOG.logDebug("-- Signature verification failed...");
                return verified;
            }
            verified = true;

        } catch(NoSuchAlgorithmException e) {
            // Verification errors leave verified false, so the purchase counts as invalid rather
            // than crashing.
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
            // Created first so the catch block and onPostExecute always find an outcome to write
            // to and read.
            this.outcome = new PurchaseOutcome(this.bundle.state, (Placeholder)null);
            
            IabEnvironment self = this.bundle.item;
            Set purchases = this.bundle.skus;
            purchases.toString();

            HashSet validatedPurchases = new HashSet();
            for(Object choice : purchases) {
                c.a.a.a.m purchase = (c.a.a.a.m) choice;
                // A missing purchaseState counts as 1, so such purchases go through verification.
                int purchaseState = purchase.c.optInt("purchaseState", 1);
                int branchId = purchaseState != 4 ? 1 : 2;
                switch(branchId) {
                case 1:
                    
                    boolean valid = this.verifySignature(purchase);

                    if(valid) {
                        validatedPurchases.add(purchase);
                    } else {
                        String msgId = this.context.getString(R.string.commons_billing_license_msg_ERR_VERIFICATION_FAILED);
                        // One failed purchase aborts the whole batch; the cache is left as it was
                        // before this run.
                        throw new TIabException(msgId);
                    }
                    break;
                case 2:
                    // Purchases in state 4 are skipped without verification.
                    purchase.b();
                    purchase.a();
                    break;
                }
            }
            
            PurchaseCache cache = self.getOwnedItemsCache();
            
            // A null cache is reported as not connected, and nothing is stored.
            if(cache == null) {
                String message = this.context.getString(R.string.commons_billing_iab_error_not_connected);
                throw new TIabException(message);
            }

            List skuList = self.getSkuList();
            // Each list is copied in under the cache's lock, so readers holding that lock never
            // see a partly assigned field.
            synchronized (cache) {
                cache.skuList = skuList;
            }

            List subList = self.getSubscriptionList();
            synchronized (cache) {
                cache.subscriptionList = subList;
            }

            ProductBillingClient client = (ProductBillingClient) self;
            List inAppList;
            synchronized (client) {
                inAppList = client.inAppList;
            }
            synchronized (cache) {
                cache.inAppList = inAppList;
            }

            // Cleared and refilled only with verified purchases, so unverified ones never appear
            // as owned.
            synchronized (cache) {
                cache.purchases.clear();
            }
            for(Object choice : validatedPurchases) {
                c.a.a.a.m purchase = (c.a.a.a.m) choice;
                
                // A missing acknowledged flag counts as true, so such purchases are never
                // acknowledged or consumed here.
                boolean ackFlag = purchase.c.optBoolean("acknowledged", true);
                
                if(ackFlag) {
                    synchronized (self) {
                        String orderId = purchase.a();
                        // Once confirmed, a pending entry for this order is dropped from
                        // acknowledgedPurchases.
                        boolean hasKey = self.acknowledgedPurchases.containsKey(orderId);
                        if(hasKey) {
                            self.acknowledgedPurchases.remove(orderId);
                        }
                    }
                } else {
                    List consumableItems = new ArrayList();
                    String sku = purchase.b();
                    if(consumableItems.contains(sku)) {
                        self.acknowledge(purchase);
                    } else {
                        self.consume(purchase);
                    }
                }
                
                synchronized (cache) {
                    // Keyed by the value of b(); a later purchase with the same key replaces an
                    // earlier one.
                    cache.purchases.put(purchase.b(), purchase);
                }
            }
            
        } catch (TIabException e) {
            // Only TIabException is turned into an error message; other exceptions escape the
            // task.
            LOG.logNotice("-- Error: %s", e.getMessage());
            this.outcome.errorMessage = e.getMessage();
        }

        return(this.outcome.result);
    }

    @Override
    public void onPostExecute(PurchaseResult result) {

        String msg_id = this.outcome.errorMessage;

        c.a.a.a.i_2 response;
        c.a.a.a.h_2 builder = c.a.a.a.i_2.a();

        // A null message becomes response code 0; any message becomes code 6 carrying that text.
        if(msg_id == null) {
            
            builder.a = 0;
            response = builder.a();
            
        } else {
            
            builder.a = 6;
            builder.b = this.outcome.errorMessage;
            response = builder.a();
            
        }

        BillingCallbacks self = this.listener;
        PurchaseType purchaseState = result.type;
        IabEnvironment environment = self.environment;
        synchronized (environment) {
            // If the client is no longer ready, the result is dropped without a broadcast.
            if (environment.isClientReady()) {
                if (response.a == 0) {
                    environment.onPurchasesVerified(purchaseState);
                } else {
                    environment.broadcastError(response.b);
                }
            }
        }
    }
}

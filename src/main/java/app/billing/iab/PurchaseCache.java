package app.billing.iab;

import app.billing.IabEnvironment;
import app.billing.LicenseRecord;
import app.logging.Logger;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchaseCache {

    public static Logger logger = IabEnvironment.logger;
    public List<SkuDetails> details = new ArrayList<>();
    public List<String> skus = new ArrayList<>();
    public Map<String, Purchase> purchases = new HashMap<>();
    public List entries = new ArrayList<>();

    /**
     * Get a set of the purchased SKUs in this cache.
     *
     * @return The set of purchased SKUs.
     */
    public Set<String> getPurchasedSkus() {
        // Returns a new set, so callers can iterate it without holding the lock.
        synchronized (this) {
            return new HashSet<>(purchases.keySet());
        }
    }

    /**
     * Get a set of the purchases in this cache.
     *
     * @return The set of purchases.
     */
    public Set<Purchase> getPurchaseDetails() {
        synchronized (this) {
            return new HashSet<>(purchases.values());
        }
    }

    /**
     * Validate the known purchase of a particular SKU.
     *
     * @param license The license to be validated.
     * @param skus    The list of SKUs that are valid for the license.
     * @return true if a purchase for one of the SKUs was found.
     */
    public boolean validateLicense(LicenseRecord license, List<String> skus) {
        boolean success = false;
        // SKUs are tried in the given order, and the first one with a non-null purchase wins. An
        // empty list fails.
        for (String sku : skus) {
            Map<String, Purchase> all;
            synchronized (this) {
                // Only the field read is locked. The map itself is then used without the lock.
                all = purchases;
            }
            if (!all.containsKey(sku)) {
                continue;
            }
            Purchase purchase = all.get(sku);
            if (purchase == null) {
                continue;
            }

            String purchaseToken = purchase.getPurchaseToken();
            long purchaseTime = purchase.getPurchaseTime();
            Calendar cal = Calendar.getInstance();
            // Validity is the purchase time plus 30 calendar years, in milliseconds.
            cal.setTimeInMillis(purchaseTime);
            // Take 30 years as validity for any purchase
            cal.add(Calendar.YEAR, 30);
            long validUntil = cal.getTimeInMillis();

            // Fill the result
            license.licensee = purchaseToken;
            license.timestamp = validUntil;
            license.message = null;
            success = true;
            break;
        }
        // On failure the key, expiry and message are all overwritten, so nothing from an earlier
        // successful call remains.
        if (!success) {
            // Fill the result
            license.licensee = null;
            license.timestamp = -1L;
            license.message = "No license available";
            logger.logVerbose("-- %s: Validate failed", PurchaseCache.class.getSimpleName());
        }

        return success;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Purchases: ").append(purchases).append("\n");
        return b.toString();
    }
}

/*
 * Holds license purchase fields in memory with fixed defaults and opens a per-package
 * SharedPreferences file through ResourcePreferences. setPurchaseData sets product, key, licensee
 * and expiration together. The remaining fields keep their defaults until they are assigned
 * directly.
 */
package app.billing;

import android.content.Context;

import app.logging.Logger;
import app.preference.ResourcePreferences;

public class PurchaseStore {

    public static Logger LOG = IabEnvironment.logger;

    public boolean dirty = false;

    public boolean initialized = false;

    public String productId = null;

    public String licenseKey = null;

    public String licenseeId = null;

    public Long expirationTime = -1L;

    public String activationCode = null;

    public Long timestamp = 0L;

    public String signature = null;

    public DataSource dataSource = DataSource.NoData;
    
    public Long validUntil;
    
    /**
     * Both validUntil and lastCheck start at -1.
     */
    public Long lastCheck = validUntil = -1L;

    public ResourcePreferences store;
    
    public PurchaseStore(Context context) {
        // With a null context, store stays null, so callers must check it before reading or
        // writing preferences.
        if (context == null) {
            this.store = null;
        } else {
            // The file name is the package name plus a fixed suffix, giving each package its own
            // file; mode 0 is private to the app.
            String name = context.getPackageName() + ".AVB_CLS";
            this.store = new ResourcePreferences(context, context.getSharedPreferences(name, 0), false);
        }
    }
    
    public void setPurchaseData(String productId, String licenseKey, String licenseeId, Long expirationTime) {
        
        this.productId = productId;
        this.licenseKey = licenseKey;
        this.licenseeId = licenseeId;
        this.expirationTime = expirationTime;
    }
}

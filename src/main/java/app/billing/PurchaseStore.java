package app.billing;

import android.content.Context;

import app.logging.Logger;
import app.preference.ResourcePreferences;

public class PurchaseStore {

    public static Logger LOG = IabEnvironment.logger;

    public boolean dirty = false;

    public String orderId = null;

    public String sku = null;

    public String token = null;

    public Long timestamp = 0L;

    public String signature = null;

    public DataSource dataSource = DataSource.NoData;
    
    public Long validUntil;
    
    /**
     * Both validUntil and lastChecked start at -1.
     */
    public Long lastChecked = validUntil = -1L;

    public ResourcePreferences preferences;
    
    public PurchaseStore(Context context) {
        // Without a context there is no backing preferences store; preferences stays null.
        if (context == null) {
            this.preferences = null;
        } else {
            // For a package named x.y the file name is "x.y.AVB_CLS"; mode 0 keeps the file
            // private to the app.
            String name = context.getPackageName() + ".AVB_CLS";
            this.preferences = new ResourcePreferences(context, context.getSharedPreferences(name, 0), false);
        }
    }
    
    public void setPurchaseData(String orderId, String sku, String token, Long purchaseTime) {
        
        this.orderId = orderId;
        this.sku = sku;
        this.token = token;
        this.timestamp = purchaseTime;
    }
}

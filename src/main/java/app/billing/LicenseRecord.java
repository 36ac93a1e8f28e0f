/*
 * License backed by the billing environment. It holds a licensee string and a timestamp, and
 * validates by asking the owner's owned-items cache whether its SKUs carry a valid purchase. If
 * that fails, it falls back to the license data on the owner's current billing session.
 * IabEnvironment sets owner in startSetup and clears it in disconnect. bindEnvironment copies the
 * owner's cache reference for validation to use.
 */
package app.billing;

import app.billing.iab.PurchaseCache;
import app.license2.ErrorListener;
import app.license2.License;
import app.logging.Logger;

import java.util.ArrayList;

public class LicenseRecord implements License {

    //==================================================================================================================
    // static

    private static final Logger logger = IabEnvironment.logger;


    //==================================================================================================================
    // construction/destruction

    public LicenseRecord()
    {
        licensee = null;
        timestamp = -1;

        owner = null;
        activationCache = null;
        message = null;
    }


    //==================================================================================================================
    // License

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validate(ErrorListener listener)
    {
        // Refreshes the cache from the current owner; with no owner, the previous cache is kept.
        this.bindEnvironment(owner);

        boolean purchaseValid = false;
        // Validation proceeds when either link is set; with both null it returns false without
        // notifying the listener.
        if (!((owner == null) && (activationCache == null)))
        {
            synchronized (activationCache)
            {
                // The SKU list is copied while the cache is locked, so validateLicense works on a
                // snapshot.
                purchaseValid = activationCache.validateLicense(this, new ArrayList<>(activationCache.skus));
            }

            if (!purchaseValid)
            {
                License subLicense = null;
                if (owner != null)
                {
                    // The session is read under the environment's lock, the same lock
                    // setLicenseState holds when it replaces the purchase.
                    synchronized (owner)
                    {
                        BillingSession session = owner.licenseInfo;
                        if ((session != null) && (session.purchase != null))
                        {
                            subLicense = session.purchase.licenseData;
                        }
                    }
                }

                if (subLicense != null)
                {
                    purchaseValid = subLicense.validate(listener);
                }
            }

            // The listener receives this record's message after either outcome.
            listener.onError(this, message, null);
        }

        return purchaseValid;
    }


    //------------------------------------------------------------------------------------------------------------------
    // Data

    @Override
    public void set(Object data)
    {
        // Throws ClassCastException for non-String data; the timestamp resets to -1.
        licensee = (String) data;
        timestamp = -1;
    }

    @Override
    public Object get()
    {
        return licensee;
    }

    @Override
    public void release()
    {
        // Drops both links, so a later validate returns false until owner is set again.
        owner = null;
        activationCache = null;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Attributes

    @Override
    public int getType()
    {
        // Type code 66 differs from the 70, 65 and 77 that LicenseState maps to sources, so a
        // LicenseState built from this record keeps source NotInit.
        return 66;
    }

    @Override
    public long getStatus()
    {
        return timestamp;
    }


    //==================================================================================================================
    // implementation

    public final void bindEnvironment(IabEnvironment env)
    {
        if (env != null)
        {
            activationCache = env.getOwnedItemsCache();
        }
    }


    //==================================================================================================================
    // data

    public String licensee;
    public long timestamp;

    public IabEnvironment owner;
    public PurchaseCache activationCache;
    public String message;
}

/*
 * Stores a license's type code, text, expiration time and error message as a License, which
 * LicenseState reads through getType, get and getStatus. validate succeeds only when license text
 * is present. Otherwise it clears the text, sets the expiration to -1 and supplies a default
 * error. set also resets the expiration, so a value stored through set reports -1 as its status.
 */
package app.billing;

import android.text.TextUtils;

import app.license2.ErrorListener;
import app.license2.License;

import java.util.Locale;

public class CachedLicense implements License
{
    //==================================================================================================================
    // construction/destruction

    public CachedLicense(int type, String value, long timestamp, String error, LicenseArgs args)
    {
        this.type = type;
        this.data = value;
        this.expirationTime = timestamp;
        this.error = error;
    }


    //==================================================================================================================
    // License

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validate(ErrorListener listener)
    {
        // Null and empty text both count as missing.
        boolean hasData = !TextUtils.isEmpty(data);
        if (!hasData)
        {
            // A caller-supplied error is kept; the default text is used only when none was given.
            if (TextUtils.isEmpty(error))
            {
                this.error = "No license available";
            }

            data = null;
            expirationTime = -1;

            final String logFormat = "-- %s: Validate failed";
            LicenseActivationTask.logger.logVerbose(logFormat, CachedLicense.class.getSimpleName());
        }

        // The listener is called on both outcomes. After a successful check it receives whatever
        // error text the constructor was given, possibly null.
        listener.onError(this, error, null);

        return hasData;
    }


    //------------------------------------------------------------------------------------------------------------------
    // Data

    @Override
    public void set(Object data)
    {
        // Throws ClassCastException for non-String data; null is accepted.
        this.data = (String) data;
        expirationTime = -1;
    }

    @Override
    public Object get()
    {
        return data;
    }

    @Override
    public void release()
    {
        // Nothing to clean up
    }

    //------------------------------------------------------------------------------------------------------------------
    // Attributes

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public long getStatus()
    {
        // The expiration time is reported as the status, and LicenseState copies it into its
        // expiration field.
        return expirationTime;
    }


    //==================================================================================================================
    // object

    @Override
    public String toString()
    {
        return String.format(Locale.ROOT, "Type: %d \n", type) +
                String.format("Data: '%s' \n", data) +
                String.format("Expiration: '%tc' \n", expirationTime) +
                String.format("Error: '%s' \n", error);
    }


    //==================================================================================================================
    // data

    public int type;
    public String data;

    public long expirationTime;
    public String error;
}

/*
 * Holds a license key and its status, either obtained from the licensing server through MoasClient
 * or taken from an activation file, and checks it with a LicenseVerifier. status encodes the
 * state: -2 no key or error, -1 key set but unchecked, -3 missing key at validation, and otherwise
 * the expiry time returned by the verifier. validate reuses a positive status without checking
 * again. release frees the HTTP client, and a later requestLicense creates a new one.
 */
package app.license.moas;

import com.milerio.android.TApplication;
import com.milerio.license.moas.MOASException;

import app.support.StringUtils;
import app.license2.ErrorListener;
import app.license2.License;
import app.logging.Logger;

public class MoasLicense implements License
{
    public TApplication application;

    /**
     * Starts at -2; setLicenseKey and set move it to -1 until validate runs.
     */
    public long status;
    public String infoMessage;
    public String licenseKey;
    public String productId;
    public String passphrase;

    public MoasClient client;
    public LicenseVerifier validator;

    public Logger owner;
    /**
     * Returned by getType; requestLicense and activate each set their own value.
     */
    public int requestType;

    public MoasLicense (TApplication application, Logger owner)
    {
        this.application = application;

        this.owner = owner;

        status = -2;
        infoMessage = null;
        licenseKey = null;

        productId = null;
        passphrase = null;

        client = null;
        validator = null;
        requestType = 0x4D;

        return;
    }

    @Override
    public void release ()
    {
        if (client != null)
        {
            MoasHttpClient httpClient = client.httpClient;
            if (httpClient != null)
            {
                httpClient.close ();
                // The connection manager is shut down and both references cleared, so the next
                // requestLicense builds a fresh MoasClient.
                httpClient.client.getConnectionManager ().shutdown ();
                httpClient.client = null;
                client.httpClient = null;
            }

            client = null;
        }

        return;
    }

    @Override
    public int getType ()
    {
        return requestType;
    }

    @Override
    public boolean validate (ErrorListener listener)
    {
        // Only a positive status counts as already validated; 0 and negative values run the
        // verifier again.
        if (status > 0L)
        {
            String infoText = "Cached license";
            listener.onError (this, infoText, null);

            return true;
        }

        if (licenseKey == null)
        {
            status = -3;
            String infoText = "No license key";
            listener.onError (this, infoText, null);

            return false;
        }

        String infoText = null;

        try
        {
            // An empty or missing passphrase makes the verifier use its built-in key instead of a
            // custom one.
            boolean defaultKey = passphrase == null || passphrase.length () == 0;
            configureValidator (productId, passphrase, defaultKey);

            status = validator.getExpiryTime (licenseKey);
            // The verifier's result becomes the status directly, so a negative value marks the key
            // invalid.
            if (status < 0L)
            {
                infoText = "Invalid MOAS license key";
            }
            else
            {
                if (infoMessage != null)
                {
                    infoText = infoMessage;
                }
                else
                {
                    infoText = "Valid MOAS license key";
                }
            }

            // The listener is told of the outcome on success as well, with the server's info text
            // when one was received.
            listener.onError (this, infoText, null);
        }
        catch (Throwable ex)
        {
            status = -2L;
            infoText = "Error while validating the license key";
            listener.onError (this, infoText, ex);
        }

        // True means validation ran, not that the key is valid; only a missing key returns false.
        // Callers read getStatus for the result.
        return true;
    }

    @Override
    public long getStatus ()
    {
        return status;
    }

    @Override
    public void set (Object value)
    {
        licenseKey = (String) value;
        // Any value set here, even null, marks the key as unchecked.
        status = -1L;

        return;
    }

    @Override
    public Object get ()
    {
        return licenseKey;
    }

    public void setLicenseKey (String key)
    {
        licenseKey = key;
        // Example: a null key gives -2, as if none had been set; any other key gives -1,
        // unchecked.
        status = (key == null) ? -2L : -1L;

        return;
    }

    public String activate (LicenseXmlReader licenseXml)
    {
        requestType = 0x46;

        String key = licenseXml.getLicense ();

        // The activation file's device id and licensee id become the product id and passphrase,
        // and its matched flag chooses the built-in key.
        productId = licenseXml.deviceId;
        passphrase = licenseXml.licenseeId;
        boolean defaultKey = licenseXml.matched;
        configureValidator (productId, passphrase, defaultKey);

        setLicenseKey (key);

        return licenseKey;
    }

    public String requestLicense (String remotePath, String deviceId, String passphrase, String activationKey,
                                  String applicationName, String date, String signature) throws MOASException
    {
        requestType = 0x4D;

        String key = null;

        if (client == null)
        {
            client = new MoasClient (application);
        }

        // The request builder turns the arguments into query parameters; then the request is sent
        // through the same client.
        QueryParams params = client.signer.buildRequest (deviceId, passphrase, activationKey, applicationName, date, signature);
        MoasResponse response = client.sendRequest (remotePath, params);
        if (response instanceof ErrorResponse)
        {
            ErrorResponse rsp = (ErrorResponse) response;
            String errorMessage = rsp.getErrorMessage ();
            throw new MOASException ("Request rejected by server", errorMessage);
        }
        else
        {
            // Any reply that is not an ErrorResponse is cast to SuccessResponse.
            SuccessResponse rsp = (SuccessResponse) response;
            infoMessage = rsp.getInfo ();
            productId = rsp.getProductId ();
            key = rsp.getLicenseKey ();

            // The received key is stored unchecked; validate must run before its status means
            // anything.
            setLicenseKey (key);
        }

        return key;
    }

    public final void configureValidator (String productId, String passphrase, boolean defaultKey)
    {
        // The verifier is created once and reconfigured on each call.
        if (validator == null)
        {
            validator = new LicenseVerifier (application, owner);
        }

        validator.detectType (productId);
        validator.customKey = passphrase;
        validator.useBuiltInKey = defaultKey;

        return;
    }

    @Override
    public String toString ()
    {
        StringBuilder sb = StringUtils.newBuilder ("MOAS{");
        sb.append (status);

        String value = licenseKey;
        value = StringUtils.append (sb, value, "}");

        return value;
    }
}

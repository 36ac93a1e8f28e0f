/*
 * Sends GET requests to the licensing server and turns their bodies into MoasResponse objects. The
 * constructor builds one HTTP client, one XML parser factory and a request builder with a SHA1
 * digest. sendRequest reuses them for every call, so a client is meant to be kept and released by
 * its owner.
 */
package app.license.moas;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.license.moas.MOASException;

import app.license.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoasClient
{
    public MoasHttpClient httpClient;
    public XmlPullParserFactory parserFactory;

    public MoasRequestBuilder signer;

    public MoasClient (TApplication application) throws MOASException
    {
        super ();

        try
        {
            // This string resource is the base URL the HTTP client is built with.
            int stringId = R.string.commons_MOAS_product_name;
            String url = application.getString (stringId);

            httpClient = new MoasHttpClient (url);

            parserFactory = XmlPullParserFactory.newInstance ();

            MessageDigest messageDigest = MessageDigest.getInstance ("SHA1");
            signer = new MoasRequestBuilder (application, messageDigest);
        }
        catch (Throwable ex)
        {
            // Any failure while setting up the HTTP client, parser factory or digest is reported
            // as one MOASException.
            throw new MOASException ("System resources insufficient", ex);
        }

        return;
    }

    public MoasResponse sendRequest (String remotePath, QueryParams params) throws MOASException
    {
        MoasResponse result;

        // The query string comes from the QueryParams' string form, appended after a slash.
        String url = remotePath + "/" + params;

        HttpGet request = null;

        try
        {
            request = new HttpGet (url);

            HttpResponse response = httpClient.execute (request);
            StatusLine statusLine = response.getStatusLine ();
            int status = statusLine.getStatusCode ();

            if (status != HttpStatus.SC_OK)
            {
                // A non-200 status is thrown here and caught below as "Communication error".
                throw new Exception ("HTTP error " + status);
            }

            HttpEntity entity = response.getEntity ();
            if (entity != null)
            {
                Header header = entity.getContentType ();
                String contentType = header.getValue ();
                InputStream bodyStream = entity.getContent ();

                // parseServerResponse receives the content type and body stream together with the
                // shared parser factory.
                result = AppUtils.parseServerResponse (contentType, bodyStream, parserFactory);

                // The response was read completely, the request is not aborted
                request = null;
            }
            else
            {
                result = null;
            }
        }
        catch (IOException ex)
        {
            throw new MOASException ("Communication with server failed", ex);
        }
        catch (Throwable ex) /* Any other failure, including an HTTP error status */
        {
            // Runtime failures such as a missing Content-Type header also end up here.
            throw new MOASException ("Communication error", ex);
        }
        finally
        {
            if (request != null)
            {
                request.abort ();
            }
        }

        if (result == null)
        {
            // A reply without a body is treated as a failure, so callers never receive null.
            throw new MOASException ("Missing response from server");
        }

        return result;
    }
}

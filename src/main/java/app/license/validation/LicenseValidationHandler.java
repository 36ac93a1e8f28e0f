/*
 * Turns validation results into Android messages and handles them on the Handler's thread, where
 * they are passed to a LicenseResultListener. onError maps the license status to a message code,
 * with the license type in arg1 and the message in obj, and posts it. handleMessage turns the code
 * back into a listener call. After posting, the license is released unless that was turned off in
 * the constructor.
 */
package app.license.validation;

import android.os.Handler;
import android.os.Message;

import app.license2.ErrorListener;
import app.license2.License;
import app.logging.LogManager;
import app.logging.Logger;

public class LicenseValidationHandler
    extends Handler
    implements ErrorListener
{
    public static Logger logger = LogManager.getLogger("LicenseValidationHandler");
    public LicenseResultListener listener;
    /**
     * True by default, so each license is released as soon as its result has been posted.
     */
    public boolean releaseAfterValidation;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so the thread
     * creating this needs one.
     */
    public LicenseValidationHandler()
    {
        this.releaseAfterValidation = true;
    }

    public LicenseValidationHandler(boolean releaseAfterValidation)
    {
        this.releaseAfterValidation = releaseAfterValidation;
    }

    @Override
    public void handleMessage(Message msg)
    {
        LicenseResultListener listener = this.listener;
        int licenseType = msg.arg1;
        if(listener != null)
        {
            int what = msg.what;
            switch(what)
            {
            // Codes: 0 a real expiry, 1 an error, 2 missing, 3 reset by the user; any other code
            // is ignored.
            case 0:
                listener.onResult(licenseType, what, (String)msg.obj, null);
                break;
            case 1:
                Object object = msg.obj;
                Throwable error = null;
                String text;
                // Example: a null obj gives "No detail" and a Throwable gives its message together
                // with the Throwable itself; anything else gives its toString with no error.
                if(object == null)
                {
                    text = "No detail";
                } else if(object instanceof Throwable)
                {
                    error = (Throwable)object;
                    text = error.getMessage();
                } else
                {
                    text = object.toString();
                }

                listener.onResult(licenseType, msg.what, text, error);
                break;
            case 2:
            case 3:
                listener.onResult(licenseType, what, (String)msg.obj, null);
                break;
            }
        }
    }

    @Override
    public void onError(License license, String message, Throwable error)
    {
        long status = license.getStatus();
        Message msg;
        // Any positive status is an expiry time, even one that has passed, and becomes code 0.
        if(status > 0L)
        {
            msg = this.obtainMessage(0);
            msg.arg1 = license.getType();
            msg.obj = message;
        } else
        {
            int what = 2;
            if(status == -2L)
            {
                msg = this.obtainMessage(2);
                msg.arg1 = license.getType();
                msg.obj = message;
            } else if(status == -1L)
            {
                // -1 becomes code 3 only for the message that AndroidLicense sets on "REMOVE", and
                // code 2 otherwise.
                msg = this.obtainMessage(message != null && message.equals("License is reset by user") ? 3 : what);
                msg.arg1 = license.getType();
                msg.obj = message;
            } else
            {
                // A status of 0 or any value below -2 is reported as an error with code 1.
                msg = this.obtainMessage(1);
                msg.arg1 = license.getType();
                msg.obj = message;
            }
        }

        // The listener runs later, when the Handler's thread processes the message; the code after
        // this line does not wait for it.
        msg.sendToTarget();
        if(error != null)
        {
            logger.logWarning("License validation exception: %s", error, message);
        }

        if(this.releaseAfterValidation)
        {
            license.toString();
            license.release();
        }
    }
}

package app.identity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.logging.LogManager;
import app.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * DeviceIdentifiers class.
 *
 * This Class provides generated and retrieved unique identifiers that can be
 * use as real device hardware identifiers (serial number, IMEI).
 */
public class DeviceIdentifiers {
    public static Logger LOG = LogManager.getLogger("Device");

    public Context context;
    public String androidId;
    public String serial;
    public String reserved;
    public String imei;
    public String himei;

    /**
     * Create the new instance.
     * @param context application context.
     * @param logcatTag not used.
     */
    public DeviceIdentifiers(Context context, int logcatTag) {
        // Every identifier starts null and is filled in lazily by its getter, which then keeps it.
        this.context = context;
        this.androidId = null;
        this.serial = null;
        this.reserved = null;
        this.imei = null;
        this.himei = null;

        // Looks for the first screen size bits set in the layout; the result is not used.
        int screenLayout = context.getResources().getConfiguration().screenLayout;

        int[] sizes = {4, 3, 2, 1};
        for (int index = 0; index < sizes.length; index++) {
            int size = sizes[index];
            if ((screenLayout & size) == size) {
                break;
            }
        }
    }


    /**
     * Returns the ANDROID_ID identifier, or "Android Emulator" if it is not
     * available.
     *
     * @param prefix
     *            If <code>true</code>, add the type prefix to identifier.
     * @return ANDROID_ID.
     */
    public String getAndroidId(boolean prefix) {
        // The lookup runs only while the field is empty; once the fallback is stored, it is not
        // tried again.
        if (TextUtils.isEmpty(androidId)) {
            ContentResolver cr = context.getContentResolver();
            androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
            // Because of this fallback the value is never empty afterwards, so a prefixed form is
            // returned whenever it is requested.
            if (TextUtils.isEmpty(androidId)) {
                androidId = "Android Emulator";
            }
        }

        if (!prefix || TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        return "AID://" + androidId;
    }

    /**
     * Returns the SHA-256 hash of IMEI in base64 encoding.
     *
     * @param prefix
     *            If <code>true</code>, add the type prefix to identifier.
     * @return hash of IMEI or <code>null</code>.
     */
    public String getHimei(boolean prefix) {
        // This depends on getImei; with no IMEI, for example without READ_PHONE_STATE, himei stays
        // null and null is returned.
        if (TextUtils.isEmpty(himei)) {
            final String in = getImei(false);

            if (!TextUtils.isEmpty(in)) {
                try {
                    byte[] bytesOfMessage = in.getBytes("UTF8");

                    MessageDigest md = null;
                    md = MessageDigest.getInstance("SHA-256");
                    byte[] digestBytes = md.digest(bytesOfMessage);

                    // Base64 encode the hash of IMEI
                    final String out = Base64.encodeToString(digestBytes, Base64.DEFAULT).trim();

                    // DEFAULT ends the string with a newline, which trim removes; the 44
                    // characters of a 32-byte hash need no further wrapping.
                    himei = out;

                } catch (UnsupportedEncodingException e) {
                    // If SHA-256 is unavailable, himei stays null and the next call tries again.
                    throw new NullPointerException(String.format("Internal error: encoding '%s' not supported", "UTF8"));
                } catch (GeneralSecurityException e) {
                    // Nothing to do
                }
            }
        }

        if (!prefix || TextUtils.isEmpty(himei)) {
            return himei;
        }

        return "HIMEI://" + himei;
    }

    /**
     * Returns the IMEI identifier, <code>null</code> on error or no
     * READ_PHONE_STATE permission.
     *
     * @param prefix
     *            If <code>true</code>, add the type prefix to identifier.
     * @return IMEI or <code>null</code>.
     */
    public String getImei(boolean prefix) {
        String value;

        // A null or empty result is not kept, so later calls ask the device again.
        if (TextUtils.isEmpty(imei)) {
            boolean permission = context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

            value = null;
            if (permission) {
                // Up to 10 attempts. The loop stops at the first non-empty value or at a
                // SecurityException, so only an empty answer or a missing service is retried.
                for (int index = 0; index < 10; index++) {
                    boolean retry = false;
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        try {
                            // getImei exists from API 26; below that, getDeviceId is used.
                            if (Build.VERSION.SDK_INT >= 26) {
                                value = tm.getImei();
                            } else {
                                value = tm.getDeviceId();
                            }

                        } catch (SecurityException e) {
                            value = null;
                            retry = true;
                            Log.e("Device Factory", "Cannot read IMEI number: " + e.getLocalizedMessage(), e);
                        }
                    }

                    if (!TextUtils.isEmpty(value) || retry) {
                        break;
                    }
                }
            }
            imei = value;
        }

        if (!prefix || TextUtils.isEmpty(imei)) {
            return imei;
        }

        return "IMEI://" + imei;
    }

    /**
     * Returns the device serial number (<code>null</code> on error).
     *
     * @param prefix
     *            If <code>true</code>, add the type prefix to identifier.
     * @return serial number or <code>null</code>.
     */
    public String getSerial(boolean prefix) {
        if (TextUtils.isEmpty(serial)) {
            String serialNumber = null;
            // Below O the system property is tried first, then Build.SERIAL; from O on,
            // Build.getSerial needs a phone permission and may throw.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                serialNumber = readSystemProperty(true);
                if (TextUtils.isEmpty(serialNumber)) {
                    serialNumber = Build.SERIAL;
                }

            } else {
                try {
                    final String value = Build.getSerial();
                    // The literal "unknown" is treated as no serial, so the result stays null.
                    if (TextUtils.equals(value, "unknown")) {
                        Log.e("Device Factory", "Serial number is : " + value);
                    } else {
                        serialNumber = value;
                    }
                } catch(SecurityException e) {
                    Log.e("Device Factory", "Cannot read serial number: " + e.getLocalizedMessage(), e);
                }
            }
            // Null is stored as it is, so a failed lookup is repeated on the next call.
            serial = serialNumber;
        }

        if (!prefix || TextUtils.isEmpty(serial)) {
            return serial;
        }

        return "SERIAL://" + serial;
    }

    /**
     * Return known serial number from system properties
     *
     * @param ramLogMode
     *            If <code>true</code>, only the property <i>ril.serialnumber</i> is
     *            read; otherwise <i>sys.serialnumber</i> is read when it is empty.
     * @return serial number from system properties or <code>null</code>.
     */
    public String readSystemProperty(boolean ramLogMode) {
        String serialNumber = null;

        try {
            // SystemProperties is reached by reflection; any failure returns whatever was read so
            // far, or null.
            Class<?> spClass = Class.forName("android.os.SystemProperties");

            Method method = spClass.getMethod("get", String.class, String.class);

            // get is static, so the Class object works as the receiver. An unset property yields
            // the given default.
            serialNumber = (String) method.invoke(spClass, "ril.serialnumber", "");

            // With ramLogMode true, the first property is returned even when it is empty;
            // getSerial then falls back to Build.SERIAL.
            if (ramLogMode || !TextUtils.isEmpty(serialNumber)) {
                return serialNumber;
            }

            serialNumber = (String) method.invoke(spClass, "sys.serialnumber", "");

        } catch (Exception e) {
            // Property not readable
        }
        return serialNumber;
    }

}

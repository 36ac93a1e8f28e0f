package app.license.moas;

import android.text.TextUtils;

import com.milerio.android.TApplication;
import com.milerio.license.util.Base64DecoderException;

import app.logging.Logger;
import app.identity.DeviceIdentifiers;
import app.identity.IdType;
import app.license.util.Base64Utils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Verifies RSA-signed and Base64-encoded product license keys against the
 * certificate in the META-INF folder and reads out their expiration date.
 * A key is checked against the device id matching the detected license type
 * and, failing that, against all known device ids of the app.
 */
public class LicenseVerifier {

    public LicenseVerifier(TApplication app, Logger settings) {
        this.app = app;
        this.settings = settings;

        this.useBuiltInKey = true;
        this.customKey = null;
    }

	/*
     * CERTIFICATE TOOLS
	 */

    public static X509Certificate loadCertificate(final String certName) throws Exception {
        final InputStream certStream = LicenseVerifier.class
                .getResourceAsStream("/META-INF/" + certName);
        if (certStream == null) {
            throw new Exception("Unknown certificate file " + certName);
        }
        try {
            final CertPath certPath = CertificateFactory.getInstance("X.509")
                    .generateCertPath(certStream, "PKCS7");
            final List<? extends Certificate> certChain = certPath
                    .getCertificates();
            return (X509Certificate) certChain.get(0);
        } finally {
            certStream.close();
        }
    }

	/*
	 * DATE TOOLS
	 */

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMyyyydd", Locale.GERMANY);

    public static Date parseDate(final String date) throws ParseException {
        final StringBuilder builder = new StringBuilder(date);
        // expand a two-digit year to four digits
        if (builder.length() == 6) {
            builder.insert(2, "20");
        }
        return dateFormat.parse(builder.toString());
    }

	/*
	 * MISC. HELPERS
	 */

    public TApplication app;

    public Logger settings;

    public boolean useBuiltInKey;

    public String customKey;

    public IdType licenseType;

    public final boolean verifySignature(byte[] license, String expiry, String deviceId) {
        final String delimitor = TextUtils.isEmpty(deviceId)
                || TextUtils.equals(deviceId, "---") ? "#+*;-:" : deviceId;

        /* Create challenge */
        final String challenge = new StringBuilder("Android Key ").append("[")
                .append(app.getProductId()).append("|")
                .append(1).append("|")
                .append(expiry).append("]")
                .append(delimitor)
                .toString();

        app.getProductId();
        app.getFallbackDeviceId();

        boolean valid = false;

        try {
            final Signature sig = Signature.getInstance("SHA1withRSA");

            X509Certificate cert = null;
            try {
                cert = loadCertificate("CERT.RSA");
            } catch (final Throwable ex) {
                TApplication.logger.logWarning("Error while reading the application certificate: see in your META-INF", ex);
            }

            if (cert != null) {
                sig.initVerify(cert.getPublicKey());

                final byte[] data = challenge.getBytes(StandardCharsets.UTF_8);
                sig.update(data, 0, data.length);

                final int offset = 6;
                final int len = license.length - offset;
                valid = sig.verify(license, offset, len);
                return valid;
            }
        } catch (final GeneralSecurityException ex) {
            // signature could not be verified
        }

        return false;
    }

	/*
	 * PUBLIC METHODS
	 */

    /**
     * Identifies the license type from the prefix of the license key
     * ("HIMEI://", "IMEI://" or "SERIAL://"); any other key is of unknown type.
     */
    public void detectType(String licenseKey) {
        Logger log = DeviceIdentifiers.LOG;
        IdType type = IdType.UNKNOWN;
        if (!TextUtils.isEmpty(licenseKey)) {
            if (licenseKey.startsWith("HIMEI://")) {
                type = IdType.HIMEI;
            } else if (licenseKey.startsWith("IMEI://")) {
                type = IdType.IMEI;
            } else if (licenseKey.startsWith("SERIAL://")) {
                type = IdType.SERIAL;
            }
        }
        licenseType = type;
    }

    /**
     * Verifies the given license key and returns its expiration date as UNIX
     * time, i.e. the number of milliseconds since January&nbsp;1, 1970.
     *
     * @param licenseKey The product license key to be checked. The public key needed
     *                   for signature evaluation is read from the META-INF folder.
     * @return expiration date in milliseconds since January,&nbsp;1 1970, or
     * {@code -2} if the signature is not valid or the date cannot be parsed.
     * @throws InvalidParameterException if the key is {@code null} or shorter
     *                                   than 10 characters.
     */
    public long getExpiryTime(String licenseKey) {
        if (licenseKey == null || licenseKey.length() < 10) {
            throw new InvalidParameterException("Invalid key");
        }

        boolean signatureIsValid = true;

        byte[] data = null;
        String expiryDate = null;
        long expiryTime = -2L;

        try {
            data = Base64Utils.decode(licenseKey);
            expiryDate = new String(data, 0, 6);
            final String productIDs = customKey;

            if (useBuiltInKey) {
                boolean verified;
                switch (licenseType.ordinal()) {
                    case 1:
                        app.getDeviceName();
                        verified = verifySignature(data, expiryDate, app.getDeviceName());
                        break;

                    case 2:
                        app.getDeviceKey();
                        verified = verifySignature(data, expiryDate, app.getDeviceKey());
                        break;

                    case 3:
                        app.getDeviceSerialNumber();
                        verified = verifySignature(data, expiryDate, app.getDeviceSerialNumber());
                        break;

                    default:
                        verified = false;
                        break;
                }

                // otherwise try all known device ids
                signatureIsValid = verified
                        || verifySignature(data, expiryDate, app.getDeviceName())
                        || verifySignature(data, expiryDate, app.getDeviceKey())
                        || verifySignature(data, expiryDate, app.getDeviceSerialNumber())
                        || verifySignature(data, expiryDate, app.getSerialUri())
                        || verifySignature(data, expiryDate, app.getDeviceIdUri());
            } else if (productIDs == null || productIDs.equals("")) {
                signatureIsValid = false;
            } else {
                signatureIsValid = verifySignature(data, expiryDate, productIDs);
            }
        } catch (Base64DecoderException ex) {
            expiryDate = null;
            signatureIsValid = false;
        }

        if (signatureIsValid) {
            try {
                expiryTime = parseDate(expiryDate).getTime();
            } catch (ParseException ex) {
                // not a valid date: -2 is returned
            }
        }
        return expiryTime;
    }

}

package app.identity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.preference.CommonPreferenceKeys;
import app.preference.ResourcePreferences;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * PasswordHasher helper class because of usage inside multiple Activities. This
 * will do encoding before persisting the password and handle all settings for
 * that.
 */
public class PasswordHasher {

    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static PasswordHasher instance = null;


    /**
     * Preference reader: needed to do writing on it too.
     */
    public ResourcePreferences prefs;

    /**
     * On which key to perform the operations.
     */
    public String prefKey;

    /**
     * Which encoding to use for password persistence.
     */
    public EncodingType encoding;


    /**
     * The first call creates the instance; later calls return it and ignore the context and
     * encoding they are given.
     */
    public static PasswordHasher getInstance(Context context, EncodingType encoding) {
        if (instance == null) {
            instance = new PasswordHasher(context, encoding);
        }

        return instance;
    }


    /**
     * Create the new instance based on given context and encoding.
     *
     * @param context  context used for {@link ResourcePreferences}.
     * @param encoding desired encoding type.
     */
    public PasswordHasher(Context context, EncodingType encoding) {
        super();

        this.prefs = new ResourcePreferences(context, true);
        this.prefKey = CommonPreferenceKeys.SETTINGS_PASSWORD;
        this.encoding = encoding;

    }

    /**
     * Encode the given value and return encoding based on the
     * {@link #encoding} value.
     *
     * @param value Value to be encoded.
     * @return Encoded value.
     */
    public final String encode(String value) {
        // Null and empty input both give the empty string for every encoding, so callers can test
        // the result with isEmpty.
        if (TextUtils.isEmpty(value)) {
            value = "";
        } else {
            switch (encoding) {
                case NONE:
                    // Do nothing, value is the same.
                    break;

                case BASE64:
                    // DEFAULT wraps long lines and ends with a newline, while SHA-256 uses
                    // NO_WRAP; a stored value only matches one made with the same flags.
                    value = Base64.encodeToString(value.getBytes(CHARSET), Base64.DEFAULT);
                    break;

                case SHA256:
                    try {
                        final MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
                        final byte[] result = mDigest.digest(value.getBytes(CHARSET));
                        // A 32-byte digest becomes a 44-character string with NO_WRAP.
                        value = Base64.encodeToString(result, Base64.NO_WRAP);

                    } catch (NoSuchAlgorithmException e) {
                        throw new RuntimeException("Missing algorithm");
                    }
                    break;

                default:
                    throw new RuntimeException("Encoding not implemented");
            }
        }

        return value;
    }
}

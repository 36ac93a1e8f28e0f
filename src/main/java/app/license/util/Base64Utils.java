/*
 * Decodes Base64 with the MIME decoder, which skips line breaks and other characters outside the
 * alphabet, and rethrows malformed input as Base64DecoderException with the original message.
 */
package app.license.util;

import com.milerio.license.util.Base64DecoderException;

import java.util.Base64;

/**
 * Base64 decoding of licence keys.
 */
public final class Base64Utils {

    private Base64Utils() {
    }

    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}

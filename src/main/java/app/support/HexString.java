/*
 * Holds a hex string and decodes it into a string of one char per digit pair, after checking it
 * with isValidHex.
 */
package app.support;

import android.text.TextUtils;

import java.math.BigInteger;

public class HexString {

    public String hex;

    public HexString(String hex) {
        this.hex = hex;
    }

    public static boolean isValidHex(String hexString) {
        boolean isDataHex = false;
        try {
            if (!TextUtils.isEmpty(hexString)) {
                new BigInteger(hexString, 16);
                isDataHex = true;
            }
        } catch (NumberFormatException e) {
            isDataHex = false;
        }
        // Decoding reads two digits per char, so odd lengths fail, and null or empty text fails as
        // well. Example: 4a4b is valid, 4a4 is not.
        if (!isDataHex || hexString.length() % 2 != 0) {
            return false;
        }
        return true;
    }

    public String decodeToString() {
        String s = this.hex;
        StringBuilder sb = new StringBuilder();
        int length = s.length();
        // Invalid input yields an empty string rather than an exception.
        if (isValidHex(s)) {
            for (int i = 0; i < length; i += 2) {
                // Each pair becomes one char: 4a gives (4 << 4) + 10 = 74, which is 'J'.
                sb.append((char) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16)));
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return hex;
    }
}

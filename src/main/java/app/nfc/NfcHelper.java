/*
 * Static helpers for permission checks and byte-array formatting. hasPermissions stops at the
 * first permission not granted and returns false; it returns true when all are granted, including
 * for an empty array. It uses checkSelfPermission from API 23 and checkCallingOrSelfPermission
 * below that. The hex helpers print each byte as two lowercase digits, optionally separated by
 * spaces.
 */
package app.nfc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class NfcHelper {
    public static boolean hasPermissions(Context context, String[] permissions) {
        List<String> permissionList = new ArrayList<String>();
        Collections.addAll(permissionList, permissions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Iterator<String> iterator = permissionList.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    return true;
                } else if (context.checkSelfPermission(iterator.next()) == PackageManager.PERMISSION_GRANTED) {
                    continue;
                } else return false;
            }
        } else {
            Iterator<String> permissionIterator = permissionList.iterator();
            while (true) {
                if (!permissionIterator.hasNext()) {
                    return true;
                } else if (context.checkCallingOrSelfPermission(permissionIterator.next()) == PackageManager.PERMISSION_GRANTED) {
                    continue;
                } else return false;
            }
        }
    }

    /**
     * Swaps bytes from both ends toward the middle, in place; an odd-length array keeps its middle
     * byte, so {1,2,3} becomes {3,2,1}.
     */
    public static void reverseBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length / 2; i++) {
            byte temp = bytes[i];
            bytes[i] = bytes[bytes.length - i - 1];
            bytes[bytes.length - i - 1] = temp;
        }
    }

    public static String toHex(byte n) {
        // %02x formats a negative byte as its unsigned value, so -1 gives "ff" and 10 gives "0a".
        return String.format("%02x", n);
    }

    public static String toHexString(byte[] bytes, boolean isSpaced) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(toHex(b)).append(isSpaced ? " " : "");
        }
        // trim removes the trailing space left after the last byte when isSpaced is true, so {1,2}
        // gives "01 02".
        return builder.toString().trim();
    }

    public static String toReversedHexString(byte[] bytes, boolean isSpaced) {
        // An empty array returns the empty string without building anything.
        if (bytes.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = bytes.length - 1; i >= 0; i--) {
                builder.append(toHex(bytes[i])).append(isSpaced ? " " : "");
            }
            return builder.toString().trim();
        }
        return "";
    }
}

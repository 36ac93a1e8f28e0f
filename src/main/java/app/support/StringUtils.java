package app.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String helpers shared by the app: concatenation, builders and boolean settings with a
 * resource default.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Joins the parts in order; a null part is written as "null", like StringBuilder does. */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** Puts {@code s} between {@code prefix} and {@code suffix}. */
    public static String enclose(String prefix, String s, String suffix) {
        return concat(prefix, s, suffix);
    }

    /** A new builder that starts with {@code s}. */
    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }

    /** A new builder that starts with {@code s}. */
    public static StringBuilder newBuilder(String s) {
        return builder(s);
    }

    /** Appends {@code value} and {@code suffix} to the builder and returns the whole text. */
    public static String append(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** Appends {@code value} and {@code suffix} to the builder and returns the whole text. */
    public static String appendAndBuild(StringBuilder sb, String value, String suffix) {
        return append(sb, value, suffix);
    }

    /** The boolean stored under {@code key}, or the bool resource {@code defaultResId} when unset. */
    public static boolean getBoolean(Context context, int defaultResId, SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, context.getResources().getBoolean(defaultResId));
    }
}

package com.milerio.android.preference;

/**
 * A preference could not be read, written or parsed.
 */
public class PreferenceException extends Exception {

    private static final long serialVersionUID = 1L;

    public PreferenceException(String message) {
        super(message);
    }

    /** A field whose value is invalid; the message names both. */
    public PreferenceException(String key, String value, Throwable cause) {
        super("Invalid value '" + value + "' for preference '" + key + "'", cause);
    }
}

package com.milerio.android.vending.billing;

/**
 * An in-app billing request failed; the message is shown to the user.
 */
public class TIabException extends Exception {

    public TIabException(String message) {
        super(message);
    }
}

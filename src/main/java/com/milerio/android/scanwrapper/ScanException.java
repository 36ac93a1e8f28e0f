package com.milerio.android.scanwrapper;

/** A scan that ended without a usable result; handed to ScanResultHandler.onScanFailed. */
public class ScanException extends Exception {

    public ScanException(String message) {
        super(message);
    }
}

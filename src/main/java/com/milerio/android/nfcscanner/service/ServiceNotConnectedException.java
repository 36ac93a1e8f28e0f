package com.milerio.android.nfcscanner.service;

/**
 * Thrown by NfcServiceManager while no NFCService is bound.
 */
public class ServiceNotConnectedException extends Exception {
}

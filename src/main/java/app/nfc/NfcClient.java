package app.nfc;

/**
 * The owner an NfcReaderThread reports to; NFCService is the one implementation.
 */
public interface NfcClient {
}

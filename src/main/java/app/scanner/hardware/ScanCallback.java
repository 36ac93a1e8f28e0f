package app.scanner.hardware;

/**
 * Connect your application with the generic one
 */
public interface ScanCallback {
}

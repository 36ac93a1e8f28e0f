package app.scanner.hardware;

/**
 * A hardware scanner made by {@link ScannerFactory}
 */
public interface ScanDevice {
}

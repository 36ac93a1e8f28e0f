package app.scanner.hardware;

/**
 * Marker type for the ScanHandler constructor
 */
public class HandlerToken {
}

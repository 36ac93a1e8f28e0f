/*
 * Scan sources. ScanHandler passes their ordinals in message arg1, so the order of the constants
 * matters.
 */
package app.password.setup;

/** Scan target. */
public enum ScanTarget {
    SCANWRAPPER,
    BARCODE_HARDWARE,
    EXTERNAL_ACTION
}

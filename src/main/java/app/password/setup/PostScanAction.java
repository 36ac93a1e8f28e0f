/*
 * Post-scan choices; ScanResultAction treats NO_ACTION as never available.
 */
package app.password.setup;

public enum PostScanAction
{
    OPEN_IN_APP_BILLING, SHOW_SETTINGS, START_SCANNER, NO_ACTION
}

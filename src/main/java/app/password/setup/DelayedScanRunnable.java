/*
 * Holds a scan target, an autoscan flag and a scanner id, so that running it later calls
 * prepareScan on the controller with exactly those values.
 */
package app.password.setup;

/**
 * Helper class for delayed scanning.
 */
public class DelayedScanRunnable implements Runnable {
    public final ScanController owner;
    public final ScanTarget target;
    public final boolean autoScan;
    public final String scannerId;

    public DelayedScanRunnable(ScanController controller, ScanTarget target, boolean autoScan, String scannerId) {
        this.owner = controller;
        this.target = target;
        this.autoScan = autoScan;
        this.scannerId = scannerId;
    }

    @Override
    public void run() {
        owner.prepareScan(this.target, this.autoScan, this.scannerId);
    }
}

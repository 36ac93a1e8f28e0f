/*
 * Holds a target, a demo state, an autoscan flag and a scanner id, so that running it later calls
 * dispatchScan on the controller with exactly those values. DelayedScanRunnable, by contrast,
 * calls prepareScan.
 */
package app.password.setup;

/**
 * Helper class for delayed scanning.
 */
public class ScanTaskRunnable implements Runnable {
    public final ScanController owner;
    public final ScanTarget target;
    public final boolean autoScan;
    public final String scannerId;
    public final DemoState mode;

    public ScanTaskRunnable(ScanController controller, ScanTarget target, DemoState mode, boolean autoScan, String scannerId) {
        this.owner = controller;
        this.target = target;
        this.mode = mode;
        this.autoScan = autoScan;
        this.scannerId = scannerId;
    }

    @Override
    public void run() {
        this.owner.dispatchScan(target, mode, autoScan, scannerId);
    }
}

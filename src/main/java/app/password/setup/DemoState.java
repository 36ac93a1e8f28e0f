package app.password.setup;

/** Demo state. */
public enum DemoState {
    /**
     * ScanTaskRunnable hands this state to ScanController.dispatchScan.
     */
    None,
    Demo,
    Rating
}

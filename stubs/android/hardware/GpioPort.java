/**
 * Stand-in for the GPIO port of the scan engine of the ARBOR Gladius device SDK (a device
 * service, not available off the device). The port switches the scan engine on and off; while it
 * is on, a decoded barcode is written to the serial line ({@link android.app.ScanSerialManager}).
 */
package android.hardware;

public class GpioPort {
    public boolean scanning;

    public synchronized void startScan() {
        scanning = true;
    }

    public synchronized void stopScan() {
        scanning = false;
    }

    public synchronized void clearScanFlag() {
    }
}

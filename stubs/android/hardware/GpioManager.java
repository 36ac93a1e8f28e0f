/**
 * Stand-in for the "gpio" system service of the ARBOR Gladius device SDK (a device service, not
 * available off the device): it hands out the port of the scan engine.
 */
package android.hardware;

public class GpioManager {
    public final GpioPort scanPort = new GpioPort();

    public GpioPort getScanPort() {
        return scanPort;
    }
}

/*
 * Handles scanner messages on the handler's thread: trigger-on starts the current port scanning,
 * trigger-off stops it, and serial-data messages pass the read text to a ScanController and end
 * the scan. The port and callback fields are the shared state; stopScan clears both, so further
 * data is ignored until they are set again.
 */
package app.scanner.hardware;

import android.hardware.GpioPort;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.password.setup.ScanController;
import app.scan.data.TextScanData;
import app.sendpolicy.BarcodeKbdPreference;

import com.milerio.android.barcodekbd.demo.R;

/**
 * Central handle for all processing
 */
public class ScanHandler extends Handler {
    /**
     * Trigger messages act only when their obj is this exact object.
     */
    public GpioPort port;
    /**
     * Must be a ScanController, since serial handling casts it to one.
     */
    public ScanCallback callback;

    /**
     * Create a handler for our scanner
     *
     * @param ignore Unused
     */
    public ScanHandler(HandlerToken ignore) {
    }

    /**
     * Scan stop in one synchronized way
     *
     * @return Status
     */
    public synchronized boolean stopScan() {
        // Without a port nothing is stopped and false is returned.
        if (port == null) {
            return false;
        } else {
            port.stopScan();
            port.clearScanFlag();
            port = null;
            callback = null;
            return true;
        }
    }

    /**
     * Handling of messages in the application thread
     *
     * @param message What is going to happen
     */
    @Override
    public void handleMessage(Message message) {
        // Stays null unless the message came for the current port, so triggers for any other port
        // are ignored.
        GpioPort ownedPort = null;
        switch (message.what) {
            case 1: //INT_MSG_TRIG_ON
                try {
                    // An obj that is not a GpioPort throws here; the error is printed and the
                    // trigger ignored.
                    GpioPort messagePort = (GpioPort) message.obj;
                    if (messagePort != null && messagePort == this.port) {
                        ownedPort = messagePort;
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                if (ownedPort != null) {
                    ownedPort.startScan();
                }
                break;
            case 3: //INT_MSG_READ_SERIALDATA
                // A missing "read_text" key leaves readText null, and it is passed on as is.
                String readText = message.getData().getString("read_text");
                // Drops one trailing CRLF: "1234\r\n" becomes "1234".
                if (readText != null && readText.endsWith("\r\n")) {
                    readText = readText.substring(0, readText.length() - 2);
                }
                // Without a callback the text is dropped and the scan keeps running.
                if (this.callback != null) {
                    TextScanData scanData = new TextScanData(readText, null);
                    ScanController controller = (ScanController) callback;
                    controller.keyInjector.scheduleScan(scanData, false);
                    // Postpone the next scan by the configured delay
                    if (controller.scanBlockedUntil > 0L) {
                        // Applied only when a block is already set; the preference value times
                        // 1000 is added to uptime, e.g. 2 gives 2000 ms.
                        int delay = controller.configuration.preferences.getIntegerResource(BarcodeKbdPreference.KEY_HARDSCANNER_SCANS_DELAY,
                                R.integer.barcodekbd_preferences_HARDSCANNER_SCANS_DELAY).intValue() * 1000;
                        controller.scanBlockedUntil = SystemClock.uptimeMillis() + delay;
                    }
                    stopScan();
                }
                break;
            // Any other what value is ignored.
            case 4: //INT_MSG_TRIG_OFF
                try {
                    GpioPort messagePort = (GpioPort) message.obj;
                    if (messagePort != null && messagePort == this.port) {
                        ownedPort = messagePort;
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                if (ownedPort != null) {
                    // Stops only the port this handler owns; stopScan also drops the callback.
                    stopScan();

                }
        }
    }
}

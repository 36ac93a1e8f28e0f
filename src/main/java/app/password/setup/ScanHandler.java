/*
 * Drives the scan loop through three message codes. Code 1000 hands new scan data to the key
 * injector and, while the controller is still scanning, schedules code 1001 after the controller's
 * batchPause. Code 1001 then prepares the next scan for the same target and scanner id. Code 1002
 * types the scan data's default string as a keystroke script into the editor. The owner field must
 * be assigned after construction; until then every message is ignored.
 */
package app.password.setup;

import android.os.Handler;
import android.os.Message;

import app.keyinput.KeyEventConverter;
import app.keyinput.KeySimulator;
import app.license.Scanner;
import app.license.ScannerRegistry;
import app.scan.data.ScanData;
import app.scan.data.TextScanData;

public class ScanHandler extends Handler {
    public ScanController owner;

    public ScanHandler(ScanDialogClickListener listener) {
    }

    @Override
    public void handleMessage(Message msg) {
        ScanController controller = this.owner;
        KeyInjector injector = controller == null ? null : controller.keyInjector;
        switch (msg.what) {
            // scan data received
            case 1000: {
                if (injector != null) {

                    // The data is handed over before the handler decides on a next scan, whatever
                    // the target.
                    injector.scheduleScan((ScanData)msg.obj, false);

                    ScanTarget target = ScanController.fromOrdinal(msg.arg1);
                    boolean bScanRequested = false;
                    if (owner != null && owner.scanning) {
                        // For the scan wrapper target, the loop continues only when the scanner
                        // registered under the controller's current id exists and is selectable.
                        // Any other target continues whenever the controller is scanning.
                        if (target == ScanTarget.SCANWRAPPER) {
                            Scanner scanner = (Scanner) ScannerRegistry.getInstance().scanners.get(owner.scannerId);
                            bScanRequested = scanner != null && scanner.isSelectable();
                        } else {
                            bScanRequested = true;
                        }
                    }

                    if (bScanRequested) {
                        // Waits owner.batchPause ms. The target ordinal is carried in arg1.
                        this.sendMessageDelayed(this.obtainMessage(1001, target.ordinal(), -1), this.owner.batchPause);
                    }
                }
                break;
            }
            // start the next scan
            case 1001: {
                ScanTarget target = ScanController.fromOrdinal(msg.arg1);
                if (controller != null) {
                    // The follow-up scan reuses the controller's current scanner id and always
                    // passes false as autoScan.
                    controller.prepareScan(target, false, controller.scannerId);
                }
                break;
            }
            // simulate data
            case 1002: {
                if (injector != null) {
                    ScanData scanData = (ScanData)msg.obj;
                    // Placeholders in the script are resolved against an empty TextScanData, not
                    // against the received data.
                    TextScanData scanDataToReplace = new TextScanData("", null);

                    KeyEventConverter data = injector.buildActions(new KeySimulator(scanData.getDefaultString()), scanDataToReplace, false);

                    // Keystroke mode comes from the QUICKTEXT_USE_KEYSTROKES string in the custom
                    // bundle. A missing value or any value other than "true" leaves it false. If
                    // reading the bundle throws, the error is logged and the flag stays false.
                    boolean useKeystrokes = false;
                    try {
                        useKeystrokes = Boolean.parseBoolean(scanData.getCustomBundle().getString("QUICKTEXT_USE_KEYSTROKES"));
                    } catch (Exception e) {
                        String message = "MSG_SIMULATE_DATA: parseBoolean from getCustomFields: " + e.getMessage();
                        ScanController.log.logNotice(message);
                    }
                    injector.dispatchActions(data, useKeystrokes);
                }
                break;
            }
            default:
                break;
        }
    }

}

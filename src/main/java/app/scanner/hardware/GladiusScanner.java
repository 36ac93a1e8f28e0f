/*
 * Connects to the device scanner through the "scan_serial" and "gpio" system services and
 * registers the shared static ScanHandler, through a Messenger, for serial read notifications. Any
 * failure is rethrown unchanged, including checked exceptions, so callers must catch Throwable.
 * Every instance uses the same static handler, so messages from all instances reach one
 * ScanHandler.
 */
package app.scanner.hardware;

import android.annotation.SuppressLint;
import android.app.ScanSerialManager;
import android.content.Context;
import android.hardware.GpioManager;
import android.os.Messenger;

/**
 * Hardware Scanner without APIs
 */
public class GladiusScanner implements ScanDevice {
    public GpioManager gpio;
    public ScanSerialManager serialManager;
    /**
     * Shared by every instance and created with a null token.
     */
    public static ScanHandler handler = new ScanHandler(null);
    public Messenger messenger;

    /**
     * Our driver
     *
     * @param context Android context
     */
    @SuppressLint("WrongConstant")
    public GladiusScanner(Context context) {
        try {
            serialManager = (ScanSerialManager) context.getSystemService("scan_serial");
            gpio = (GpioManager) context.getSystemService("gpio");
            // If either service is missing, this Exception reaches the catch below and is rethrown
            // as is.
            if (serialManager == null || gpio == null) {
                throw new Exception("Missing system services");
            }

            // The Messenger's binder is what the serial service is given to deliver messages to
            // the handler.
            messenger = new Messenger(handler);
            //enable the trigger notification
            serialManager.registerForReadSerialData(messenger.getBinder(), 3);
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the throw keyword only lets the constructor end abruptly
            // in Java's eyes.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rethrows any throwable, also a checked one, without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked, so the original throwable is thrown with its own type.
        throw (T) throwable;
    }
}

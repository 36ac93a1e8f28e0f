/**
 * Stand-in for the "scan_serial" system service of the ARBOR Gladius device SDK (a device
 * service, not available off the device). Clients register a messenger; each line the scan engine
 * writes to the serial port is sent to them as a message of the registered kind with the text
 * under "read_text".
 */
package android.app;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class ScanSerialManager {
    private final List<Messenger> clients = new ArrayList<>();
    private final List<Integer> kinds = new ArrayList<>();

    public synchronized void registerForReadSerialData(IBinder binder, int what) {
        clients.add(new Messenger(binder));
        kinds.add(what);
    }

    /** A line of serial data from the scan engine. */
    public synchronized void readSerialData(String text) throws RemoteException {
        for (int i = 0; i < clients.size(); i++) {
            Message message = Message.obtain(null, kinds.get(i));
            Bundle data = new Bundle();
            data.putString("read_text", text);
            message.setData(data);
            clients.get(i).send(message);
        }
    }
}

/*
 * Delivers refresh events on the handler's Looper: a message whose what is 1 makes each non-null
 * registered ServiceCallback run onRefresh, and every other code goes to the base Handler.
 */
package app.nfc.service;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListenerHandler extends Handler {

    public final List listeners;

    public ListenerHandler(NfcServiceConnection conn) {
        this.listeners = new ArrayList();
    }

    @Override // Handler
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            super.handleMessage(msg);
            return;
        }

        // Create a clone of the listeners for refresh, avoid problems
        final ArrayList listenersClone;
        // Copying under the handler's lock lets callbacks add or remove listeners without a
        // ConcurrentModificationException; code that changes the list must lock the handler too.
        synchronized (this) {
            listenersClone = new ArrayList(this.listeners);
        }

        Iterator iterator = listenersClone.iterator();
        while (iterator.hasNext()) {
            ServiceCallback callback = (ServiceCallback) iterator.next();
            if (callback != null)
                callback.onRefresh();
        }


    }


}

/*
 * Gives clients locked access to the NFC service's reader worker. Bind with the public connection;
 * once NfcServiceConnection fills the static service field, applySettings, getTagObject and
 * setTagObject can use it. All three throw ServiceNotConnectedException while the field is null,
 * and only log when the service has no worker. Each call locks the service, and applySettings and
 * getTagObject then also lock the worker, so other code that takes both locks should keep that
 * order.
 */
package app.nfc.service;

import android.content.Context;
import android.content.ServiceConnection;
import android.util.Log;

import app.nfc.CommandState;
import app.nfc.NfcReaderThread;
import app.nfc.NfcTagReader;
import app.nfc.ReaderConfig;

import com.milerio.android.nfcscanner.service.NFCService;
import com.milerio.android.nfcscanner.service.ServiceNotConnectedException;

/**
 * Wrapper for NFC service connection
 */

public class NfcServiceManager {

    /**
     * Shared by every manager; the connection installs it as the service's handler.
     */
    public static final ListenerHandler handler;
    /**
     * Static, so all managers see one service; it is set on connect and cleared on disconnect.
     */
    public static NFCService service;

    public final ServiceCallback listener;
    public boolean bound = false;
    public final Context context;
    public final ServiceConnection connection;


    static { // static initialization block
        // The no-argument Handler constructor binds to the Looper of the thread that first loads
        // this class, so that thread needs a Looper.
        handler = new ListenerHandler(null);
    }


    /**
     * constructor
     */

    public NfcServiceManager(Context context, ServiceCallback listener) {

        this.context = context;
        this.listener = listener;



        connection = new NfcServiceConnection(this);
    }

    /** public: set reader thread config */


    public void applySettings(ReaderConfig config) throws ServiceNotConnectedException {
        // Reads the static field once, so the null check and the lock use the same object even if
        // a disconnect clears the field meanwhile.
        NFCService nfcService = service;
        if (nfcService != null) {
            synchronized (nfcService) {
                NfcReaderThread readerThread = nfcService.worker;
                if (readerThread != null) {
                    synchronized (readerThread) {
                        // A null config resets the worker to a fresh ReaderConfig.
                        if (config != null) {
                            readerThread.config = config;
                        } else {
                            readerThread.config = new ReaderConfig();
                        }
                    }
                } else {
                    Log.e("NFCService", "applySettings() -- FAILED");
                }
            }
        } else {
            throw new ServiceNotConnectedException();
        }
    }

    /** public: get current tag */

    public CommandState getTagObject() throws ServiceNotConnectedException {
        CommandState tagHandler = null;
        NFCService nfcService = service;
        if (nfcService != null) {
            synchronized (nfcService) {
                NfcReaderThread readerThread = nfcService.worker;
                if (readerThread != null) {
                    synchronized (readerThread) {
                        NfcTagReader current = readerThread.tagInfo;
                        // hand out a copy only when the tag object is complete
                        if (current.tag != null && current.technology != null) {
                            tagHandler = new CommandState(readerThread.tagHandler);
                        }
                    }
                } else {
                    Log.e("NFCService", "getTagObject() -- FAILED");
                }
            }
        } else {
            throw new ServiceNotConnectedException();
        }

        return tagHandler;
    }

    /** public: set current tag object */

    public void setTagObject(NfcTagReader tag) throws ServiceNotConnectedException {
        NFCService nfcService = service;
        if (nfcService != null) {
            synchronized (nfcService) {
                NfcReaderThread readerThread = nfcService.worker;
                if (readerThread != null) {
                    readerThread.setTagObject(tag);
                } else {
                    Log.e("NFCService", "setTagObject() -- FAILED");
                }
            }
        } else {
            throw new ServiceNotConnectedException();
        }

    }
}

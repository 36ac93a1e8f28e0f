/*
 * Receives bind results for an NfcServiceManager. On connect it stores the service in the
 * manager's static field, points the service's handler at the shared ListenerHandler, then
 * notifies the manager's listener. On disconnect it clears the static field, so later manager
 * calls throw ServiceNotConnectedException.
 */
package app.nfc.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.milerio.android.nfcscanner.service.NFCService;

public class NfcServiceConnection implements ServiceConnection {

    public final NfcServiceManager mgr;

    public NfcServiceConnection(NfcServiceManager mgr) {
        this.mgr = mgr;
    }

    @Override // ServiceConnection
    public void onServiceConnected(ComponentName className, IBinder service) {
        Log.d("NFCServiceManager", "Connection to the service established!");

        // The cast holds only for an in-process binding that returns LocalBinder; any other binder
        // throws ClassCastException.
        NFCService nfcService = ((LocalBinder) service).service;
        NfcServiceManager.service = nfcService;
        // register the shared handler as the service's client
        synchronized (nfcService) {
            Log.d("NFCService", "registerClient()");
            nfcService.handler = NfcServiceManager.handler;
        }

        if (mgr.listener != null)
            mgr.listener.onConnected();
    }

    @Override // ServiceConnection
    public void onServiceDisconnected(ComponentName className) {
        Log.d("NFCServiceManager", "Connection to the service lost!");

        NfcServiceManager.service = null;

        if (mgr.listener != null)
            mgr.listener.onDisconnected();
    }
}

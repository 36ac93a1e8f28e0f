/*
 * Runs an Android service that starts one NfcReaderThread, built with this service as its
 * NfcClient, when the service is created, and interrupts that thread when the service is
 * destroyed. Bound clients receive a LocalBinder wrapping this service, and a start intent with
 * the STOP_SERVICE action makes the service stop itself.
 */
package com.milerio.android.nfcscanner.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import app.nfc.NfcClient;
import app.nfc.NfcReaderThread;
import app.nfc.service.LocalBinder;

public class NFCService extends Service implements NfcClient {
	// Binder given to clients
	public final IBinder binder = new LocalBinder(this);

	public Handler handler = null;
	public NfcReaderThread worker = null;


	public NFCService() {
		super();
	}


	@Override
	public IBinder onBind(Intent intent) {
		Log.d("NFCService", "bind service");
		return binder;
	}


	@Override
	public void onCreate() {
		Log.d("NFCService", "create service ----------");

		// use thread
		if (worker == null) {
			worker = new NfcReaderThread(this);
			worker.start();

		}
	}



	@Override
	public void onDestroy() {
		Log.d("NFCService", "destroy service ----------");

		synchronized (this) {
			Log.d("NFCService", "unregisterClient()");
			this.handler = null;
		}

		// Stop Thread
		Thread thread = this.worker;
		// Interrupting only signals the thread; it stops only if its own loop reacts to the
		// interrupt.
		if (thread != null) {
			thread.interrupt();
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			Log.d("NFCService", "auto re-start service");
		} else {
			if ("com.milerio.android.nfc.STOP_SERVICE".equals(intent.getAction())) {
				Log.d("NFCService", "stop service");
				stopSelf();
			} else {
				Log.d("NFCService", "start service");
			}
		}
		// START_NOT_STICKY means the system does not recreate the service on its own after killing
		// its process.
		return START_NOT_STICKY;
	}

}

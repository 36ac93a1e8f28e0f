/*
 * Routes broadcast intents by action to the ScanController it was built with. Scanned barcodes and
 * simulated key input are posted as messages to the static handler ScanController.holder, so that
 * handler has to be set before such a broadcast arrives. A cancelled scan shows a dialog over the
 * keyboard's window, and the preference, redirect and demo-result actions call the controller
 * directly. A password-correct event opens the keyboard's settings, and any other action is only
 * logged. The receiver keeps no state apart from the controller.
 */
package com.milerio.android.barcodekbd;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import app.password.ui.PasswordEvent;
import app.password.setup.BarcodeIntentFilter;
import app.kit.base.scan.DialogHelper;
import app.password.setup.ScanCancelClickListener;
import app.password.setup.ScanController;
import app.password.setup.ScanTarget;
import app.password.setup.SimulateKeysIntentFilter;
import app.scan.data.ScanData;
import app.license.AppUtils;

import com.milerio.android.barcodekbd.activity.DemoJammerActivity;
import com.milerio.android.barcodekbd.demo.R;

/**
 * The broadcast receiver for received broadcasts
 */
public class ScanEventReceiver extends BroadcastReceiver
{
	/**
	 * Target of every handled action; its keyboard supplies the window token for the cancel dialog
	 * and launches the settings.
	 */
	public final ScanController controller;


	/**
	 * A receiver for the given scan controller.
	 * 
	 * @param controller
	 */
	public ScanEventReceiver(final ScanController controller)
	{
		super();

		this.controller = controller;
	}


	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		//
		// The action received indicates the type of the intent
		//
		final String action = intent.getAction();
		final Bundle bundle = intent.getExtras();

		// A missing action is treated as a scan. Because a null action always takes this branch,
		// the later action.equals calls never run on null.
		if ((action == null) || action.equals(BarcodeIntentFilter.ACTION_BARCODE_SCANNED))
		{
			// -- is it a scanned event --
			if (bundle != null)
			{
				// Both extras are read with the key names from BarcodeIntentFilter; the device
				// type says which ScanTarget the data is meant for.
				final ScanData scannedData = (ScanData) bundle.getParcelable(BarcodeIntentFilter.EXTRA_SCAN_DATA); // the data
				final ScanTarget deviceType = (ScanTarget) bundle.getSerializable(BarcodeIntentFilter.EXTRA_DEVICE_TYPE); // destination

				ScanController.log.logDebug("***** onReceiveEvent-ACTION_SCANNED: '%s'", scannedData != null ? scannedData.getDefaultString() : null);

				// Without a device type the scan is logged but not dispatched.
				if (deviceType != null)
				{
					final Handler handler = ScanController.holder;

					// Message 1000 carries the target's ordinal in arg1 and the ScanData as obj.
					// With a delay of 0 it is queued on the handler's looper instead of being
					// handled inside onReceive.
					handler.sendMessageDelayed(handler.obtainMessage(1000, deviceType.ordinal(), 0, scannedData), 0);
				}
			}
		} else if (action.equals(BarcodeIntentFilter.ACTION_SCAN_CANCELED))
		{
			final IBinder windowToken = this.controller.keyboard.getWindowToken();

			// The dialog is shown only while the controller has a pending request and the
			// keyboard's window token is a live binder that answers a ping. Without such a window
			// the cancel is silently dropped.
			if ((controller.pendingRequest) && (windowToken != null) && (windowToken.isBinderAlive()) && (windowToken.pingBinder()))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setMessage(R.string.barcodekbd_dialog_text_autoscan_canceled)
					.setTitle(R.string.barcodekbd_dialog_title_autoscan_canceled)
					.setPositiveButton(android.R.string.ok, new ScanCancelClickListener(this.controller));

				AlertDialog dialog = builder.create();
				// Ties the dialog to the keyboard window whose token was checked above.
				DialogHelper.attachToToken(dialog, windowToken);
				dialog.show();
			}
		} else if (action.equals(BarcodeIntentFilter.ACTION_CHANGE_AUTOSCAN_PREFERENCE))
		{
			// Re-reads the auto-start setting from the configuration and applies it to the
			// controller.
			this.controller.setAutoScan(this.controller.configuration.isAutoStartEnabled());
		} else if (action.equals(BarcodeIntentFilter.ACTION_SCAN_REDIRECTED))
		{
			// A redirected scan goes to the hardware scanner when the controller has one,
			// otherwise to SCANWRAPPER.
			final ScanTarget device = this.controller.hasDevice() ? ScanTarget.BARCODE_HARDWARE : ScanTarget.SCANWRAPPER;

			this.controller.rateAndDispatch(device, false, false, null);
		} else if (action.equals(SimulateKeysIntentFilter.ACTION_SIMULATE_KEYS))
		{
			if (bundle != null)
			{
				final ScanData scannedData = (ScanData) bundle.getParcelable(SimulateKeysIntentFilter.EXTRA_SCAN_DATA); // the data
				final Handler handler = ScanController.holder;

				// Message 1002 carries the ScanData as obj and is delivered after 400 ms.
				handler.sendMessageDelayed(handler.obtainMessage(1002, scannedData), 400);
			}
		} else if (action.equals(DemoJammerActivity.actionReturnResult))
		{
			// A result without a destination is a cancelled demo: no scan follows.
			if (bundle != null && bundle.containsKey("RETURN_DESTINATION"))
			{
				final int destinationId = bundle.getInt("RETURN_DESTINATION");

				// The stored int is turned back into a ScanTarget with ScanController.fromOrdinal.
				this.controller.rateAndDispatch(ScanController.fromOrdinal(destinationId), false, false, null);
			}
		} else if (AppUtils.formatName(PasswordEvent.class, PasswordEvent.PASSWORD_CORRECT.name()).equals(action))
		{	
				// The expected action name is built with AppUtils.formatName from the
				// PasswordEvent class and PASSWORD_CORRECT. Matching it opens the keyboard's
				// settings.
				this.controller.keyboard
						.launchSettings();			
		} else
		{
			// received broadcast action is unhandled yet
			ScanController.log.logDebug("Unhandled broadcast action: %s", action);
		}
	}
}

/*
 * Drives the device toward requirements passed as intent extras, in this order: Bluetooth on,
 * runtime permissions granted, GPS enabled. checkRequirements handles one step per call and is
 * re-entered from onResume, the Bluetooth activity result and the permission result, while
 * requestInProgress stops onResume from sending a duplicate request. Refusing Bluetooth or any
 * permission shows a toast, finishes and opens the home screen; once nothing is left the activity
 * finishes itself. The requirements are saved and restored across recreation.
 */
package com.milerio.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import app.license.AppUtils;
import app.permission.DismissDialogTask;
import app.permission.PermissionState2;
import app.support.ExitAppClickListener;
import app.support.LocationSettingsListener;

import com.milerio.android.barcodekbd.demo.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {

	// input parameters: configuration
	public static final String EXTRA_PERMISSIONS = AppUtils.formatName(PermissionActivity.class, "PERMISSIONS");
	public static final String EXTRA_BLUETOOTH = AppUtils.formatName(PermissionActivity.class, "BLUETOOTH");
	public static final String EXTRA_GPS = AppUtils.formatName(PermissionActivity.class, "GPS");

	public TextView dummyView;

	public PermissionState2 pendingRequirements = new PermissionState2();
	/**
	 * True from the moment a Bluetooth or permission request is sent until its result arrives.
	 */
	public boolean requestInProgress = false;

	/**
	 * Kept so onResume can post a DismissDialogTask once the GPS provider reports enabled.
	 */
	public AlertDialog gpsDialog = null;


	/**
	 * Any result other than RESULT_OK ends the flow at the home screen; RESULT_OK runs
	 * checkRequirements again so permissions and GPS are handled next.
	 */
	public final void handleBluetoothResult(int resultCode) {
		requestInProgress = false;

		if (resultCode != RESULT_OK) {
			String msg = getString(R.string.permission_msg_BluetoothNotActivated);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

			finish();
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
		} else {
			checkRequirements();
		}
	}


	/**
	 * Only one kind of request goes out per call: Bluetooth first, then permissions, then the GPS
	 * dialog; finish is set only when done is true and the GPS branch was not taken.
	 */
	public final void checkRequirements() {

		boolean finish = false;
		boolean done;
		int requestCount;

		// Manage 'enable bluetooth'
		boolean btMissing = false;
		if (pendingRequirements.bluetoothRequired) {
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			// A null default adapter means the device has no Bluetooth, which also counts as
			// missing.
			boolean btOn = btAdapter!=null && btAdapter.isEnabled();
			btMissing = !btOn;
		}

		if (!btMissing) {
			// Manage 'Permission request'
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				List<String> permissions = new ArrayList<String>();
				for (String permission : pendingRequirements.permissions) {
					if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						permissions.add(permission);
					}
				}
				requestCount = permissions.size();
				if (requestCount>0) {
					requestInProgress = true;
					requestPermissions(permissions.toArray(new String[requestCount]), 2);
					done = false;
				} else {
					done = true;
				}
			} else {
				requestCount = 0;
				done = true;
			}
		} else {
			// Set before the prompt is launched so onResume skips checkRequirements until
			// handleBluetoothResult clears it.
			requestInProgress = true;
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter != null) {
				if (!btAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1);
				}
			}
			if (btAdapter == null) {
				// Without an adapter Bluetooth can never be enabled, so this is handled as a
				// cancelled prompt and the activity exits to the home screen.
				handleBluetoothResult(RESULT_CANCELED);
			}
			requestCount = 0;
			done = false;
		}


		// Manage GPS
		if (!btMissing && requestCount == 0 && pendingRequirements.gpsRequired
				&& !((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// The GPS dialog is shown only when Bluetooth is fine, no permission request went out
			// on this pass and the GPS provider is off; finish then stays false, so the activity
			// waits for the user.
			String title = getString(R.string.permission_msg_confirm_activate_gps);
			String msg = getString(R.string.permission_msg_GpsNotActivated);
			AlertDialog dialog;
			if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(title == null ? getString(R.string.commons_message_device_util_confirm_enable_gps) : title)
						.setPositiveButton(android.R.string.ok, new LocationSettingsListener(this))
						.setNegativeButton(android.R.string.cancel, new ExitAppClickListener(true, this, msg));
				dialog = builder.create();
				dialog.show();
			} else {
				dialog = null;
			}
			gpsDialog = dialog;
		} else {
			// For example, with Bluetooth on, all permissions granted and GPS either not required
			// or already on, done is true and the activity finishes.
			finish = done;
		}

		if (finish) {
			this.finish();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			handleBluetoothResult(resultCode);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set content view
		setContentView(R.layout.commons_permission);

		// Saved state takes precedence over the intent; its keys match those written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			PermissionState2 requirements = this.pendingRequirements;
			requirements.permissions.clear();
			ArrayList<String> permissions = savedInstanceState.getStringArrayList("PERMISSIONS");
			if (permissions != null) {
				requirements.permissions.addAll(permissions);
			}
			requirements.bluetoothRequired = savedInstanceState.getBoolean("BLUETOOTH");
			requirements.gpsRequired = savedInstanceState.getBoolean("GPS");
		} else {
			PermissionState2 requirements = this.pendingRequirements;
			Intent intent = getIntent();
			requirements.permissions.clear();
			ArrayList<String> permissions = intent.getStringArrayListExtra(EXTRA_PERMISSIONS);
			if (permissions != null) {
				requirements.permissions.addAll(permissions);
			}
			requirements.bluetoothRequired = intent.getBooleanExtra(EXTRA_BLUETOOTH, false);
			requirements.gpsRequired = intent.getBooleanExtra(EXTRA_GPS, false);
		}

		// dummy view (used to run UI post action)
		dummyView = (TextView) findViewById(R.id.permission_tvDummy);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Empty arrays mean the request was interrupted, which is treated as a refusal.
		boolean permGranted = permissions.length > 0 && grantResults.length > 0;

		if (permGranted) {
			// Only request code 2 is checked grant by grant; for any other code, non-empty arrays
			// count as granted.
			switch (requestCode) {
			case 2:
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						permGranted = false;
						break;
					}
				}
				break;
			default:
				break;
			}
		}

		// Cleared before checkRequirements so a follow-up request can set it again.
		requestInProgress = false;
		if (permGranted) {
			checkRequirements();
		} else {
			String msg = getString(R.string.permission_msg_PermissionsNotAccepted);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

			finish();
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
		}
	}


	@Override
	public void onResume() {
		super.onResume();

		if ((gpsDialog != null) && ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			dummyView.post(new DismissDialogTask(this));
		}

		// Skipped while a request is pending, so returning from a system prompt does not send the
		// same request twice.
		if (!requestInProgress) {
			checkRequirements();
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		PermissionState2 requirements = this.pendingRequirements;
		outState.putStringArrayList("PERMISSIONS", (ArrayList<String>) requirements.permissions);
		outState.putBoolean("BLUETOOTH", requirements.bluetoothRequired);
		outState.putBoolean("GPS", requirements.gpsRequired);
	}
}

/*
 * Shows the app's required permissions as a list the user can act on, or forwards at once to the
 * successor activity when nothing is missing and the screen was not opened from preferences.
 * onCreate refreshes each PermissionItem's showAgain flag from PermissionStateStore and wires the
 * done, settings and accept-all buttons. onRequestPermissionsResult writes grant results and
 * showAgain onto the matching items and may start license validation for storage permissions.
 * onResume then decides whether accept-all still has anything to request.
 */
package com.milerio.android.permission;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;

import app.identity.AppConfig;
import app.license.AppUtils;
import app.license.validation.LicenseValidator;
import app.permission.AskPermissionManager;
import app.permission.DismissPermissionListener;
import app.permission.LabelComparator;
import app.permission.OpenAppSettingsListener;
import app.permission.PermissionItem;
import app.permission.PermissionListAdapter;
import app.permission.PermissionState;
import app.permission.PermissionStateStore;
import app.permission.PermissionType;
import app.permission.PermissionUtils;
import app.permission.RequestMissingPermissionsListener;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AskPermissionsActivity extends ListActivity {
	public static final int DEFAULT_MODE = 0;

	public AskPermissionManager permissionManager;
	public PermissionStateStore configuration;

	public Context context;

	public boolean openedFromPreferences;

	public Button acceptAllButton;
	public ArrayAdapter adapter;


	public AskPermissionsActivity() {
		super();

		// The store must exist before Android instantiates this activity, otherwise requireNonNull
		// throws a NullPointerException carrying this message.
		this.configuration = PermissionStateStore.instance;
		Objects.requireNonNull(this.configuration, "Internal Error: AskPermissionConfiguration instance must be created before use!");
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		this.setTitle(getResources().getString(R.string.commons_preferences_permissions_settings_activity_title, AppConfig.getInstance().versionName));

		super.onCreate(savedInstanceState);

		// Init class members
		context = getApplicationContext();
		permissionManager = AskPermissionManager.getInstance(context, 0);
		// The START_PREFERENCES extra forces the list to be shown even when every permission is
		// already granted.
		openedFromPreferences = getIntent().getBooleanExtra("START_PREFERENCES", false);

		// Get the list of needed permissions
		final List<PermissionItem> permissions = PermissionUtils.getPermissions();
		if (null != permissions) {
			Collections.sort(permissions, new LabelComparator(this));
		}

		for (PermissionItem item : permissions) {
			PermissionType permission = item.permission;
			boolean wasSet = configuration.getState(permission) == PermissionState.SET;

			// showAgain is refreshed only for permissions the store reports as SET; below Android
			// M the Activity has no rationale API, so it is set to false.
			if (wasSet) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					item.showAgain = shouldShowRequestPermissionRationale(permission.permissionName);
				} else {
					item.showAgain = false;
				}

			}
		}

		// Calling finish() inside onCreate makes Android skip onResume, so onResume only runs in
		// the list branch, where acceptAllButton and adapter are assigned.
		if (openedFromPreferences || !PermissionUtils.findMissingPermissions(context, true, true, null, false).isEmpty()) {
			// Not all required permissions were granted: Display the permission
			// list window with start button disabled until all permissions were
			// accepted.

			// Set content view
			setContentView(R.layout.commons_ask_permission_window_list_activity);

			adapter = new PermissionListAdapter(this, this,
					R.layout.commons_ask_permission_window_list_item,
					PermissionUtils.getPermissions());

			// Add listener to DONE Button
			final Button doneBtn = (Button) findViewById(R.id.commons_permissions_done_button);
			doneBtn.setOnClickListener(new DismissPermissionListener(this));

			// Add listener to SETTINGS Button
			final Button settingsBtn = (Button) findViewById(R.id.commons_permissions_settings_button);
			settingsBtn.setOnClickListener(OpenAppSettingsListener.INSTANCE);

			// Add listener to ACCEPT ALL Button
			acceptAllButton = (Button) findViewById(R.id.commons_permissions_accept_all_button);
			acceptAllButton.setOnClickListener(new RequestMissingPermissionsListener(this));

			// Activate list adapter
			setListAdapter(adapter);

		} else {
			// All permissions were granted: Display the following Activity
			// without ask permission window.

			// Start next activity
			AskPermissionManager.openSuccessorActivity(permissionManager.activityClass);

			// Finish this activity
			this.finish();
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Empty arrays mean the request was interrupted, so nothing is updated.
		if (permissions.length > 0 && grantResults.length > 0) {
			switch (requestCode) {
			// Only this request code is handled; results for any other code are ignored.
			case 999900:
				for (int i = 0; i < permissions.length; i++) {
					PermissionType permission = null;
					String permString = permissions[i];
					if (permString != null) {
						// Maps the permission string back to its PermissionType by a linear search
						// over all enum values; an unknown or null string leaves permission null.
						for (PermissionType t: PermissionType.values()) {
							if (t.permissionName.equals(permString)) {
								permission = t;
							}
						}
					}
					PermissionItem item = null;

					for (PermissionItem pi: PermissionUtils.getPermissions()) {
						if (pi.permission == permission) {
							item = pi;
						}
					}

					if (item != null) {
						boolean wasSet = configuration.getState(permission) == PermissionState.SET;

						// For a permission not yet SET, showAgain is forced true and the
						// has_been_set_ flag for its name is written to preferences; for a SET one
						// it follows the rationale API on Android M and later.
						if (!wasSet) {
							item.showAgain = true;
							configuration.preferences.putBoolean2("has_been_set_" + permission.permissionName, true);
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							item.showAgain = shouldShowRequestPermissionRationale(item.permission.permissionName);
						} else {
							item.showAgain = false;
						}

						// grantResults is read at the same index as permissions, so the two arrays
						// are taken to be parallel.
						item.grantResult = grantResults[i];

						PermissionType updated = item.permission;
						TApplication ctx = (TApplication) getApplication();

						boolean permStorage = updated.permissionName.equals("android.permission.WRITE_EXTERNAL_STORAGE")
								|| updated.permissionName.equals("android.permission.READ_EXTERNAL_STORAGE");
						// Validation starts only for a read or write storage permission on legacy
						// storage while the license checker is not valid, and only if billing is
						// unavailable or a license or activation file is allowed; for example,
						// WRITE_EXTERNAL_STORAGE with an invalid license and no billing qualifies.
						boolean validate = permStorage && AppUtils.isLegacyStorage()
								&& !ctx.getLicenseChecker().isValid()
								&& (!ctx.isBillingAvailable() || ctx.isLicenseFileAllowed() || ctx.isActivationFileAllowed());
						if (validate) {
							// Launch license check after storage access was granted
							PermissionUtils.log.logVerbose("-- Validation started due to a Storage Permission granted event (MOAS license file check!)");
							((TApplication) getApplication()).licenseConfig.startValidation();
						}
					}
				}

				adapter.notifyDataSetChanged();
				break;
			}
		}
	}


	@Override
	public void onResume() {

		TApplication ctx = (TApplication) getApplication();
		LicenseValidator validator = ctx.getLicenseChecker();
		// Records the current state as the previous one before the permissions are checked again.
		validator.previousState = validator.state;

		// The returned list is not used here; the loop below reads each item's grantResult and
		// showAgain instead.
		PermissionUtils.findMissingPermissions(context, true, true, null, false);
		boolean disableAcceptAll = true;

		// Enable "accept all" if any permission can still be requested
		for (PermissionItem item : PermissionUtils.getPermissions()) {
			// An item keeps accept-all enabled unless it is granted, or denied with showAgain
			// false; for example, a denied item with showAgain true enables the button, while one
			// granted item plus one denied item without showAgain leave it disabled.
			if (!(item.grantResult == PackageManager.PERMISSION_DENIED && !item.showAgain)
					&& !(item.grantResult == PackageManager.PERMISSION_GRANTED)) {
				disableAcceptAll = false;
				break;
			}
		}

		acceptAllButton.setEnabled(!disableAcceptAll);

		adapter.notifyDataSetChanged();


		super.onResume();
	}
}

/*
 * Collects a manual license code, shows the device id that licensing relies on, and starts
 * acquisition through the inherited acquireLicense. Each edit in the code field re-runs
 * updateDeviceId, which enables the execute button only for non-empty text and refreshes the
 * device id line. formatMessage maps an action and a result code to a message string.
 */
package com.milerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.permission.AskPermissionManager;
import app.permission.PermissionType;
import app.logging.Logger;
import app.logging.LogManager;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;

import java.util.EnumSet;

/**
 * Activity class for entering and verifying a manual license
 * 
 */
public class ManualLicense extends AbstractLicenseAcquisition implements OnClickListener, TextWatcher {
	public static Logger LOG = LogManager.getLogger("ManualLicense");
	public EditText codeEdit;
	public Button executeButton;
	public TextView deviceIdView;
	
	@Override
	public void afterTextChanged(final Editable s) {
		updateDeviceId();
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public String formatMessage(final int action, final int result, String detail, final Throwable ex) {
		int msg_id;
		// 79: Google licensing
		final boolean google = (action == 79);
		switch (result) {
		case 0:
			msg_id = google ? R.string.commons_manual_license_msg_license_google_ok
					: R.string.commons_manual_license_msg_license_saved;
			break;
		case 1:
			msg_id = google ? R.string.commons_manual_license_msg_license_google_ko
					: R.string.commons_manual_license_msg_license_exception;
			break;
		case 2:
			msg_id = google ? R.string.commons_manual_license_msg_license_google_ko
					: R.string.commons_manual_license_msg_license_unknown;
			break;
		case 3:
			msg_id = R.string.commons_manual_license_msg_license_reset;
			break;
		// An unexpected result uses the exception message, and the detail is replaced with the
		// unsupported result number.
		default:
			msg_id = R.string.commons_manual_license_msg_license_exception;
			detail = "Unsupported result " + result;
			break;
		}

		return getString(msg_id, detail);
	}

	public final void updateDeviceId() {
		// The button is enabled only while the code field has text. The device id line falls back
		// to an "unavailable" text when the id is empty.
		boolean enabled = !TextUtils.isEmpty(codeEdit.getText());
		executeButton.setEnabled(enabled);

		final TApplication application = (TApplication) getApplication();
		final String systemId = application.getFallbackDeviceId();
		final String unavailable = getString(R.string.commons_preferences_unavailable);
		deviceIdView.setText(getString(R.string.commons_manual_license_device_id, TextUtils.isEmpty(systemId) ? unavailable : systemId));
	}

	@Override
	public void onClick(final View v) {
		if (v == executeButton) {
			final String code = codeEdit.getText().toString();
			if (code.length() == 0) {
				return;
			}
			// This fixed code lowers the logger level and clears the field instead of requesting a
			// license.
			if (code.equals("#DEBUG#")) {
				LOG.setLevel((short) 0);
				Toast.makeText(this, "Log level changed", Toast.LENGTH_SHORT).show();
				codeEdit.setText("");
			} else {
				final TApplication application = (TApplication) getApplication();
				final String deviceId = application.getFallbackDeviceId();
				// Without a device id, no acquisition starts. The phone state permission is
				// requested instead, and the user must press execute again afterwards.
				if (TextUtils.isEmpty(deviceId)) {
					// Now we can request required permissions to retrieve device id
					AskPermissionManager.getInstance(this, 0).checkPermissions(
							true, true, EnumSet.of(PermissionType.READ_PHONE_STATE), false, true
					);
				} else {
					acquireLicense(code);
				}
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commons_manual_license);

		final View contentView = findViewById(R.id.manual_license_form);
		final View progressView = findViewById(R.id.manual_license_layProgress);

		codeEdit = (EditText) findViewById(R.id.manual_license_edCode);
		codeEdit.addTextChangedListener(this);

		executeButton = (Button) findViewById(R.id.manual_license_btExecute);
		executeButton.setOnClickListener(this);

		deviceIdView = (TextView) findViewById(R.id.manual_license_tvDeviceId);
		updateDeviceId();

		// The form and progress views are handed to the inherited fields used during acquisition.
		this.contentView = contentView;
		this.progressView = progressView;

		Intent intent = getIntent();
		boolean progressStarted = intent.getBooleanExtra("progressStarted", false);

		// A fresh launch with the progressStarted extra begins acquisition at once without a code.
		// Recreated activities, and launches without that extra, restore their saved state
		// instead.
		if (savedInstanceState != null || !progressStarted) {
			restoreState(savedInstanceState);
		} else {
			acquireLicense(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every resume, so a device id that became available while the activity was
		// paused, for example after the permission prompt, is shown.
		updateDeviceId();
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}
}

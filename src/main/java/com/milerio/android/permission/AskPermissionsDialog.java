package com.milerio.android.permission;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.TextView;

import app.license.AppUtils;
import app.logging.Logger;
import app.permission.AskPermissionManager;
import app.permission.DialogDismissListener;
import app.permission.DialogOpenSettingsListener;
import app.permission.PermissionType;
import app.permission.PermissionUtils;

import com.milerio.android.barcodekbd.demo.R;

import java.util.EnumSet;
import java.util.TreeSet;

/**
 * Activity that is opened on demand to display a dialog window that contains the requested type of missing permissions.
 * 
 * This dialog provides the following interface to open:
 * 	 - the explicit list of types to pass with {@link #EXTRA_MISSING_PERMISSIONS}
 * 
 * @see AskPermissionsActivity
 */
public class AskPermissionsDialog extends Activity {

	/**
	 * The extra key is built from this class and the given name.
	 */
	public static final String EXTRA_MISSING_PERMISSIONS = AppUtils.formatName(AskPermissionsDialog.class, "EXTRA_MISSING_PERMISSIONS");

	public AskPermissionManager permissionManager;

	static {
		Logger log = PermissionUtils.log;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commons_ask_permission_dialog);

		// Allow to dismiss dialog by touch it outside
		setFinishOnTouchOutside(true);

		// Init class members
		permissionManager = AskPermissionManager.getInstance(getApplicationContext(), 0);

		// Get missing permissions from Intent extra parameter
		// - The TreeSet keeps the permission labels sorted
		EnumSet<PermissionType> permissions = (EnumSet<PermissionType>) getIntent().getSerializableExtra(EXTRA_MISSING_PERMISSIONS);
		if (permissions != null) {
			// Labels shared by two types appear only once.
			TreeSet<String> labels = new TreeSet<>();
			for (PermissionType permission : permissions) {
				labels.add(getString(permission.labelResId));
			}

			this.setTitle(R.string.commons_ask_permission_dialog_title);

			// Set dialog text and show the labels in bold
			TextView dialogText = (TextView) findViewById(R.id.commons_ask_permission_dialog_text);
			String text = getString(R.string.commons_ask_permission_dialog_text, TextUtils.join(", ", labels));

			SpannableString spannableString = new SpannableString(text);
			for (String label: labels) {
				// Bolds the first occurrence of each label in the formatted text, e.g. "Camera" in
				// "… Camera, Location …".
				int start = text.indexOf(label);
				final StyleSpan span = new StyleSpan(Typeface.BOLD);
				spannableString.setSpan(span, start, start + label.length(), 0);
			}

			dialogText.setText(spannableString);
		}

		// Add button answer listener
		Button button = (Button) findViewById(R.id.commons_ask_permission_dialog_button_yes);
		button.setOnClickListener(new DialogDismissListener(this));

		button = (Button) findViewById(R.id.commons_ask_permission_dialog_button_no);
		button.setOnClickListener(new DialogOpenSettingsListener(this));
	}
}

/*
 * Provides a settings screen with common entries such as about, manual, license, import, export
 * and password, plus the license status dialogs. onCreate inflates the preference XML chosen by
 * the constructor, binds click listeners to the known keys, and then lets subclasses adjust the
 * screen through onPreparePreferences. Clicking the license entry either opens the purchase list
 * or calls checkLicense. checkLicense shows a status dialog, a demo dialog, or a progress dialog
 * while validation runs, and validation answers arrive in onResult. The shared static
 * licenseCallback points at this activity only between onResume and onPause. Import and export go
 * through external pickers, and their results come back in onActivityResult.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.password.ui.CommonPrefsDialogListener;
import app.password.ui.CommonPrefsDismissListener;
import app.password.ui.ManualLicenseClickListener;
import app.password.ui.BuyClickListener;
import app.password.ui.PasswordAction;
import app.license.validation.LicenseState;
import app.license.validation.LicenseInfo;
import app.license.validation.LicenseResultListener;
import app.license.validation.LicenseValidationHandler;
import app.permission.AskPermissionManager;
import app.preference.PreferencesAdmin;
import app.preference.CommonPreferenceKeys;
import app.license.AppUtils;
import app.identity.AppConfig;
import app.support.CameraUtils;
import app.logging.Logger;
import app.logging.LogManager;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.preference.PreferenceException;
import com.milerio.android.preference.PreferencesActivity_About;
import com.milerio.android.vending.billing.activity.IabListActivity;
import com.milerio.android.view.AssetWebView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonPreferences extends PreferenceActivity implements OnPreferenceClickListener, OnPreferenceChangeListener, LicenseResultListener {

	public static Logger logger = LogManager.getLogger("Acme CommonsPreferences");

	/**
	 * Shared by all instances of this activity, because it is static. onResume sets its listener
	 * to the current activity and onPause clears it.
	 */
	public static final LicenseValidationHandler licenseCallback = new LicenseValidationHandler(false);
	
	/**
	 * Whether manual licensing is available
	 */
	public static Boolean manualLicenseEnabled;

	/**
	 * Non-null only while checkLicense waits for a validation answer. onResult uses it as the sign
	 * that a result is expected, and clears it after dismissing it.
	 */
	public ProgressDialog progressDialog;

	/**
	 * XML preference resource that onCreate inflates. The no-argument constructor uses the common
	 * preferences file, and subclasses can pass their own.
	 */
	public int preferencesResId;

	public CommonPreferences() {
		this.preferencesResId = R.xml.commons_preferences;
	}

	public CommonPreferences(final int preferencesResId) {
		this.preferencesResId = preferencesResId;
	}

	@Override
	public void onResult(final int action, final int result, final String detail, final Throwable ex) {
		// The field is copied to a local variable so the null check and the dismiss act on the
		// same dialog. If no progress dialog is showing, the result is ignored.
		final ProgressDialog dialog = progressDialog;
		if (null != dialog) {
			try {
				dialog.dismiss();
				progressDialog = null;
				// A result of 0 re-runs checkLicense without forcing, so the refreshed status
				// dialog appears. Any other result opens the error dialog with id 8, which shows
				// the last error detail.
				if (0 == result) {
					checkLicense(false);
				} else {
					super.showDialog(8);
				}
			} catch (Throwable errEx) {
				logger.logWarning("Error while showing license validation result", errEx);
			}
		}
	}

	/**
	 * Add "Manual License" button to given dialog
	 * 
	 * @param builder
	 *            Builder to modify.
	 * @return Modified builder
	 */
	public final Builder addManualLicenseButton(Builder builder) {
		// Computed once per process. It needs both the internet permission and the ManualLicense
		// activity to be registered with the application, and later calls reuse the cached value.
		if (manualLicenseEnabled == null) {
			TApplication application = (TApplication) super.getApplication();
			boolean enabled = application.hasInternetPermission();
			manualLicenseEnabled = enabled && application.isActivityRegistered(ManualLicense.class);
		}

		if (manualLicenseEnabled) {
			// AlertDialog.Builder keeps only one neutral button, so this replaces any neutral
			// button set earlier, such as the buy button in the status dialog.
			builder.setNeutralButton(R.string.commons_preferences_license_status_dialog_btn_manual,
					new ManualLicenseClickListener(this, true));
		}

		return builder;
	}

	/**
	 * Builds the license status message depending on the dialog id
	 */
	public String getLicenseStatusMessage(final int status, final TApplication application) {
		// The status argument is the dialog id. Id 3 gives the demo text and id 8 gives the error
		// text with the last error. Every other id, in practice 5 and 6, gives a version line
		// followed by a message chosen from the license type and the expiry state.
		switch (status) {
		case 3:
			return getString(R.string.commons_preferences_license_status_dialog_msg_demo);
		case 8: {
			String detail = application.licenseConfig.lastError;
			if (null == detail) {
				// An empty string replaces a null error so the format argument never prints as
				// "null".
				detail = "";
			}
			return getString(R.string.commons_preferences_license_status_dialog_msg_err, detail);
		}
		default: {
			int messageId;
			final LicenseInfo config = application.licenseConfig;
			final int licenseType = config.licenseType;

			final long expiry = config.getExpiry();
			final LicenseState licenseState = LicenseInfo.stateFor(expiry);

			// A missing license on a device where billing is available always gets the in-app
			// purchase message, whatever the license type. For example, type 79 with state MISSING
			// and billing available selects the inapp text, not the market text.
			if (licenseState == LicenseState.MISSING && application.isBillingAvailable()) {
				messageId = R.string.commons_preferences_license_status_dialog_msg_inapp;
			} else {
				switch (licenseType) {
				// Unknown license types fall back to the setup message. Types 70, 79 and 77 switch
				// to their update variant only when the state is EXPIRED.
				default:
					messageId = R.string.commons_preferences_license_status_dialog_msg_ok_setup;
					break;
				case 70: // license file
					messageId = (licenseState == LicenseState.EXPIRED) ? R.string.commons_preferences_license_status_dialog_msg_update_file
							: R.string.commons_preferences_license_status_dialog_msg_ok_file;
					break;
				case 79: // Google licensing
					messageId = (licenseState == LicenseState.EXPIRED) ? R.string.commons_preferences_license_status_dialog_msg_update_android_market
							: R.string.commons_preferences_license_status_dialog_msg_ok_android_market;
					break;
				case 77: // manual license
					messageId = (licenseState == LicenseState.EXPIRED) ? R.string.commons_preferences_license_status_dialog_msg_update_manual
							: R.string.commons_preferences_license_status_dialog_msg_ok_manual;
					break;
				case 66: // in-app billing
					messageId = R.string.commons_preferences_license_status_dialog_msg_ok_billing;
					break;
				}
			}
			// The expiry timestamp in milliseconds is formatted with a fixed pattern and US locale
			// in the default time zone. The formatted date is passed as the single argument to the
			// chosen message.
			final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			final String expiryStr = formatter.format(new Date(expiry));
			final String about = getString(R.string.commons_version_text, application.getFullVersion());
			return about + "\n\n" + getString(messageId, expiryStr);
		}
		}
	}

	/**
	 * Hook for subclasses, called at the end of onCreate after the common preferences are bound.
	 * It does nothing here.
	 */
	public void onPreparePreferences(final Bundle savedInstanceState, final PreferenceScreen screen) {
	}

	/**
	 * Called after a successful license result from request code 1. The base version does nothing
	 * and returns false.
	 */
	public boolean onLicenseUpdated() {
		return false;
	}

	/**
	 * Looks up a preference by key and attaches the listeners whose flags are true. The callbacks
	 * are passed as given, even if null. A missing preference throws NullPointerException when
	 * required is true, and otherwise returns null, so callers must check the result.
	 */
	public Preference findAndBindPreference(final PreferenceScreen screen, final String id, final boolean attachClickListener,
			final OnPreferenceClickListener onClickCallback, final boolean attachChangeListener, final OnPreferenceChangeListener onChangeCallback, final boolean required) throws NullPointerException {
		final Preference preference = screen.findPreference(id);
		if (null == preference) {
			if (required) {
				final String msg = "Cannot find preference '" + id + "'.";
				logger.logInfo(msg);
				throw new NullPointerException(msg);
			}
		} else {
			if (attachClickListener) {
				preference.setOnPreferenceClickListener(onClickCallback);
			}
			if (attachChangeListener) {
				preference.setOnPreferenceChangeListener(onChangeCallback);
			}
		}
		return preference;
	}

	public Preference findRequiredPreference(final PreferenceScreen screen, final String id, final boolean attachClickListener,
			final boolean attachChangeListener) {
		// Required variant: this activity is the click and change listener, and a missing key
		// throws.
		return findAndBindPreference(screen, id, attachClickListener, this, attachChangeListener, this, true);
	}

	/**
	 * Shows the license status, or starts a license validation
	 */
	public void checkLicense(final boolean forced) {
		final LicenseInfo licenseInfo = ((TApplication) getApplication()).licenseConfig;
		final long expiry = licenseInfo.getExpiry();
		// A dialog is shown when the expiry counts as active. A forced call skips the dialog for
		// an expired license and goes on to the demo check or a new validation. For example,
		// forced with an active but EXPIRED license gives false, so no status dialog is shown.
		boolean showDialog = LicenseInfo.isActive(expiry) && (!forced || LicenseInfo.stateFor(expiry) != LicenseState.EXPIRED);
		if (showDialog) {
			super.showDialog(5);
		} else {
			// Demo builds show the demo dialog unless the license came from in-app billing, which
			// uses type 66.
			final boolean showDemo = (licenseInfo.licenseType != 66) && licenseInfo.application.isDemoBuild();
			if (showDemo) {
				super.showDialog(3);
			} else {
				// Routes validation callbacks through the shared handler, which in turn reaches
				// this activity's onResult while it is resumed.
				licenseInfo.listener = licenseCallback;

				// The progress dialog can be cancelled, and its dismiss listener gets this
				// activity. It stays in the field so onResult can tell that a result is awaited.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.commons_preferences_license_status_dialog_msg_wait));
				progressDialog.setCancelable(true);
				progressDialog.setOnDismissListener(new CommonPrefsDismissListener(this));
				progressDialog.show();

				// If the license is currently being verified, we don't issue
				// another validation request
				if (LicenseInfo.stateFor(expiry) != LicenseState.VALIDATING) {
					licenseInfo.startValidation();
				}
			}
		}
	}

	/**
	 * Hook called from onResume each time the screen becomes visible. It does nothing here.
	 */
	public void onLicenseRefresh() {

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Only successful results are handled. The superclass always receives the result
		// afterwards.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 1 returns from license acquisition and notifies subclasses through
			// onLicenseUpdated.
			case 1:
				intent.getStringExtra("licenseDetail");
				onLicenseUpdated();
				break;
			// Request code 111 is the file picker started by the import preference. A result
			// without a data URI is reported as an invalid file.
			case 111: {
				final Uri uri = intent.getData();
				if (uri == null) {
					Toast.makeText(this, getString(R.string.commons_preferences_import_preferences_invalid_file), Toast.LENGTH_LONG).show();
				} else {
					// The display name is resolved before the import so both the success toast and
					// the error toast can name the file.
					final String uriStr = AppUtils.getDisplayName(this, uri);
					try {
						PreferencesAdmin.instance.importPreferences(uri);

						// Trigger activity restart to load stored preference
						// values
						Intent reintent = getIntent();
						finish();
						startActivity(reintent);

						Toast.makeText(this, getString(R.string.commons_preferences_import_preferences_message, uriStr), Toast.LENGTH_LONG)
								.show();
					} catch (PreferenceException pe) {
						Toast.makeText(this,
								getString(R.string.commons_preferences_import_preferences_error, uriStr, pe.getLocalizedMessage()),
								Toast.LENGTH_LONG).show();
					}
				}
			}
				break;
			// Request code 112 is the create-document picker started by export. The file that
			// createPreferenceFile already wrote to the cache store is copied into the chosen URI.
			// A failed copy leaves the screen as it is, and an IOException is shown as a toast.
			case 112: {
				final PreferencesAdmin preferencesAdmin = PreferencesAdmin.instance;
				final String fileTitle = preferencesAdmin.buildBackupName();
				try {
					if (CameraUtils.copyFileToResultUri(this, resultCode, intent, preferencesAdmin.cacheStore.file)) {
						// Trigger activity restart to load stored preference
						// values
						Intent reintent = getIntent();
						finish();
						startActivity(reintent);
					}
				} catch (IOException ioex) {
					Toast.makeText(this, getString(R.string.commons_preferences_export_preferences_error, fileTitle, ioex.getLocalizedMessage()),
							Toast.LENGTH_LONG).show();
				}
			}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}	

    /**
     * Initialise preference screen
     */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(preferencesResId);
		final PreferenceScreen screen = super.getPreferenceScreen();
		// Every common key is bound with a click listener only, and all of them are optional, so a
		// subclass XML can leave out any of them without an error.
		findAndBindPreference(screen, CommonPreferenceKeys.aboutKey, true, this, false, this, false);
		findAndBindPreference(screen, CommonPreferenceKeys.manualKey, true, this, false, this, false);
		findAndBindPreference(screen, CommonPreferenceKeys.newsKey, true, this, false, this, false);
		findAndBindPreference(screen, CommonPreferenceKeys.videosKey, true, this, false, this, false);
		findAndBindPreference(screen, CommonPreferenceKeys.licenseKey, true, this, false, this, false);
		findAndBindPreference(screen, CommonPreferenceKeys.legacyVersionKey, true, this, false, this, false);
		findAndBindPreference(screen, CommonPreferenceKeys.welcomeKey, true, this, false, this, false);
		findAndBindPreference(screen, CommonPreferenceKeys.termsKey, true, this, false, this, false);
		findAndBindPreference(screen, CommonPreferenceKeys.privacyPolicyKey, true, this, false, this, false);
		findAndBindPreference(screen, CommonPreferenceKeys.permissionsKey, true, this, false, this, false);
		Preference systemId = findAndBindPreference(screen, CommonPreferenceKeys.systemIdKey, true, this, false, this, false);
		if (null != systemId) {
			// Calls the change handler directly so the system id summary is filled when the screen
			// opens, not only after a change.
			onPreferenceChange(systemId, null);
		}
		findAndBindPreference(screen, CommonPreferenceKeys.importPreferencesKey, true, this, false, this, false);
		findAndBindPreference(screen, CommonPreferenceKeys.exportPreferencesKey, true, this, false, this, false);
		findAndBindPreference(screen, CommonPreferenceKeys.passwordKey, true, this, false, this, false);

		onPreparePreferences(savedInstanceState, screen);
	}

	@Override
	public Dialog onCreateDialog(final int id) {
		// Builds each managed dialog once per id. Id 1 is the version box, 2 the credits, 3 demo,
		// 5 and 6 status, and 8 the validation error. Unknown ids return null.
		switch (id) {
		case 5:
		case 6: {
			TApplication application = (TApplication) getApplication();
			Builder builder = new Builder(this).setTitle(AppConfig.getInstance().versionName)
					.setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
					.setMessage(getLicenseStatusMessage(id, application)).setPositiveButton(android.R.string.ok, null);
			// When billing is available a buy button is offered first. addManualLicenseButton may
			// then take over the neutral slot.
			if (application.isBillingAvailable()) {
				builder.setNeutralButton(R.string.commons_preferences_license_status_dialog_btn_billing, new BuyClickListener(this));
			}
			addManualLicenseButton(builder);
			return builder.create();
		}
		case 3: {
			TApplication application = (TApplication) getApplication();
			// In the demo dialog the positive button starts the purchase flow, and cancel just
			// closes it.
			return new Builder(this).setTitle(AppConfig.getInstance().versionName)
					.setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
					.setMessage(getLicenseStatusMessage(id, application))
					.setPositiveButton(android.R.string.ok, new BuyClickListener(this))
					.setNegativeButton(android.R.string.cancel, null)
					.create();
		}
		case 8: {
			TApplication application = (TApplication) getApplication();
			Builder builder = new Builder(this).setTitle(AppConfig.getInstance().versionName)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(getLicenseStatusMessage(id, application)).setCancelable(true);
			// With billing, OK buys and the neutral button cancels. Without billing, OK only
			// closes the dialog, and the manual license button is offered if it is enabled.
			if (application.isBillingAvailable()) {
				builder.setPositiveButton(android.R.string.ok, new BuyClickListener(this));
				builder.setNeutralButton(android.R.string.cancel, null);
			} else {
				builder.setPositiveButton(android.R.string.ok, null);
				addManualLicenseButton(builder);
			}
			return builder.create();
		}
		case 1: {
			TApplication application = (TApplication) getApplication();
			final LayoutInflater inflater = LayoutInflater.from(this);
			final View view = inflater.inflate(R.layout.commons_dlg_version, null);

			final Builder builder = new Builder(this).setTitle(AppConfig.getInstance().versionName)
					.setIcon(android.R.drawable.ic_dialog_info).setCancelable(true).setView(view)
					.setNeutralButton(R.string.commons_version_btn_credits, new CommonPrefsDialogListener(this))
					.setPositiveButton(R.string.commons_button_close, null);

			final String about = getString(R.string.commons_version_text, application.getFullVersion());
			final TextView version = (TextView) view.findViewById(R.id.commons_version_text);
			version.setText(about);

			final String years = getString(R.string.commons_version_years);
			final String copyright = getString(R.string.commons_version_copyright, years);
			final TextView vcopy = (TextView) view.findViewById(R.id.commons_version_copyright);
			vcopy.setText(copyright);

			final TextView vlink = (TextView) view.findViewById(R.id.commons_version_link);
			// Makes links in the link text view react to taps.
			vlink.setMovementMethod(LinkMovementMethod.getInstance());
			return builder.create();
		}
		case 2: {
			AssetWebView view = new AssetWebView(this);
			view.loadAsset("credits.html", "de,en,es,it,zh-rCN,");
			return new Builder(this).setTitle(getString(R.string.commons_credits_title)).setIcon(android.R.drawable.ic_dialog_info)
					.setCancelable(true).setView(view)
					.setPositiveButton(R.string.commons_button_close, null).create();
		}
		}
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaches this activity from the static handler so validation results do not reach an
		// activity that is not in the foreground.
		licenseCallback.listener = null;
	}

	/**
	 * Process preferences that require update on startup or on change
	 */
	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// A null preference is rejected explicitly. A preference with a null key would still fail
		// at the equals call below.
		if (preference == null) {
			throw new NullPointerException("Internal Error: preference must not be null");
		}
		final String key = preference.getKey();
		if (key.equals(CommonPreferenceKeys.systemIdKey)) {
			final TApplication app = (TApplication) getApplication();
			// Only the system id preference is updated, and its summary shows the fallback device
			// id or an "unavailable" text. The change is always accepted, because the method
			// returns true for every key.
			final String systemId = app.getFallbackDeviceId();
			preference.setSummary(TextUtils.isEmpty(systemId) ? getString(R.string.commons_preferences_unavailable) : systemId);
		}
		return true;
	}

	/**
	 * Process preferences that trigger action on click
	 */
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		final String key = preference.getKey();
		// When billing is available, the license entry opens the purchase list, but only with a
		// network connection. Otherwise it runs a forced license check.
		if (key.equals(CommonPreferenceKeys.licenseKey)) {
			boolean billingAvailable = ((TApplication) getApplication()).isBillingAvailable();
			if (billingAvailable) {
				final boolean hasInternet = AppUtils.isNetworkConnected(getApplicationContext());
				if (hasInternet) {
					Intent intent = new Intent(this, IabListActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
				}
			} else {
				checkLicense(true);
			}
			return true;
		} else if (key.equals(CommonPreferenceKeys.aboutKey)) {
			Intent intent = new Intent(this, PreferencesActivity_About.class);
			startActivity(intent);
			return true;
		} else if (key.equals(CommonPreferenceKeys.manualKey)) {
			final String url = getString(R.string.commons_preferences_manual_link);
			AppUtils.openUrl(this, url);
			return true;
		} else if (key.equals(CommonPreferenceKeys.newsKey)) {
			final String url = getString(R.string.commons_preferences_news_url);
			AppUtils.openUrl(this, url);
			return true;
		} else if (key.equals(CommonPreferenceKeys.termsKey)) {
			final String url = getString(R.string.commons_preferences_terms_and_conditions_link);
			AppUtils.openUrl(this, url);
			return true;
		} else if (key.equals(CommonPreferenceKeys.privacyPolicyKey)) {
			final String url = getString(R.string.commons_preferences_privacy_policy_link);
			AppUtils.openUrl(this, url);
			return true;
		} else if (key.equals(CommonPreferenceKeys.permissionsKey)) {
			// Opens Permissions Activity
			final AskPermissionManager permissionManager = AskPermissionManager.getInstance(this, 0);
			final Bundle extras = new Bundle();
			extras.putBoolean("START_PREFERENCES", true);
			permissionManager.openPermissionsActivity(this, extras);
			return true;
		} else if (key.equals(CommonPreferenceKeys.legacyVersionKey)) {
			// A resource flag chooses between the HTML about activity and the version dialog with
			// id 1.
			if (getResources().getBoolean(R.bool.commons_aboutbox_as_html)) {
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
			} else {
				showDialog(1);
			}
			return true;
		} else if (key.equals(CommonPreferenceKeys.videosKey)) {
			final String url = getString(R.string.commons_preferences_videos_url);
			AppUtils.openUrl(this, url);
			return true;
		} else if (key.equals(CommonPreferenceKeys.welcomeKey)) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.putExtra("backup-finished", true);
			startActivity(intent);
			return true;
		} else if (key.equals(CommonPreferenceKeys.importPreferencesKey)) {
			// The picker result comes back in onActivityResult under code 111.
			AppUtils.startFilePicker(this, 111, "*/*");
			return true;
		} else if (key.equals(CommonPreferenceKeys.exportPreferencesKey)) {
			final PreferencesAdmin preferencesAdmin = PreferencesAdmin.instance;
			String fileTitle = preferencesAdmin.buildBackupName();
			try {
				// The preference file must exist before the create-document picker opens, because
				// the result handler for code 112 copies that cached file. If writing it fails,
				// the picker is never started.
				preferencesAdmin.createPreferenceFile();
				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("application/xml");
				intent.putExtra(Intent.EXTRA_TITLE, fileTitle);
				startActivityForResult(intent, 112);

			} catch (PreferenceException e) {
				Toast.makeText(this, getString(R.string.commons_preferences_export_preferences_error, fileTitle, e.getLocalizedMessage()),
						Toast.LENGTH_LONG).show();
			}
			return true;
		} else if (key.equals(CommonPreferenceKeys.passwordKey)) {
			Intent intent = new Intent(this, com.milerio.android.activity.SettingsPasswordActivity.class);
			// The password screen starts in a new task, in change-password mode.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(SettingsPasswordActivity.modeKey, PasswordAction.CHANGE_PASSWORD);
			startActivity(intent);
			return true;
		} else if (key.equals(CommonPreferenceKeys.systemIdKey)) {
			final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the title and the current summary, which is the system id shown on screen.
			// The confirmation toast appears even when no clipboard service is available.
			final ClipData clipData = ClipData.newPlainText(preference.getTitle(), preference.getSummary());
			if (null != clipboardManager) {
				clipboardManager.setPrimaryClip(clipData);
			}
			Toast.makeText(this, R.string.commons_preferences_systemid_clipboard, Toast.LENGTH_LONG).show();
			return true;
		}

		// Unknown keys return false, so the preference's default click handling still runs.
		return false;
	}

	@Override
	public void onPrepareDialog(final int id, final Dialog dialog) {
		// Managed dialogs are cached after their first creation, so the messages of 5 and 8 are
		// rebuilt here each time they are shown. Dialogs 3 and 6 keep their first message.
		switch (id) {
		case 8:
		case 5:
			TApplication application = (TApplication) getApplication();
			((AlertDialog) dialog).setMessage(getLicenseStatusMessage(id, application));
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reattaches the shared handler so validation results are delivered to this activity
		// again. Subclasses then get a refresh through onLicenseRefresh.
		licenseCallback.listener = this;
		onLicenseRefresh();
	}
}

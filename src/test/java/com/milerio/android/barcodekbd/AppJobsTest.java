/*
 * Drives the app's own jobs end to end under Robolectric, starting from the Application the
 * manifest declares. Most tests reach a screen the way a user would: settings() builds the
 * settings screen from the Intent the app itself hands out, and click() fires a preference's
 * listener and returns the activity that click started for a result. The test then builds that
 * activity from the recorded Intent and, where needed, sends its answer back with receiveResult.
 * State is shared across steps through the default SharedPreferences and process-wide singletons
 * such as PreferencesAdmin.instance, AppRatingHelper.instance and AskPermissionManager.instance.
 * Keyboard checks go through keyboard(), which replays the system's start calls on a real
 * EditText.
 */
package com.milerio.android.barcodekbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.billing.PurchaseEntry;
import app.license.validation.LicenseState;
import app.permission.AskPermissionManager;
import app.permission.PermissionUtils;
import app.preference.PreferencesAdmin;
import app.rating.RatingState;
import app.support.AppRatingHelper;
import app.sendpolicy.BarcodeKbdPreference;

import com.android.billingclient.api.StandInStore;
import com.milerio.android.activity.AboutActivity;
import com.milerio.android.activity.CreditsActivity;
import com.milerio.android.activity.ManualLicense;
import com.milerio.android.activity.SettingsPasswordActivity;
import com.milerio.android.activity.WelcomeActivity;
import com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.android.barcodekbd.activity.DemoJammerActivity;
import com.milerio.android.barcodekbd.activity.SettingsActivityOverride;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.permission.AskPermissionsActivity;
import com.milerio.android.permission.AskPermissionsDialog;
import com.milerio.android.vending.billing.activity.IabListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Import/export, permissions, password, pages, licence, purchase and rating, each from the manifest's Application and the screens its own Intents open. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * The cast holds because the manifest names a BarcodeKeyboardApplication subclass; the tests
     * use it for the settings Intent, licence config, billing and demo flag.
     */
    private final BarcodeKeyboardApplication app = (BarcodeKeyboardApplication) RuntimeEnvironment.getApplication();
    /**
     * The same default store the settings screen exports and imports, so a value the import writes
     * is read back here directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Clearing the singleton before every test means a manager left behind by an earlier test in
     * the same process is not reused when a keyboard starts.
     */
    @Before
    public void setUp() {
        // the prompt's manager lives as long as the process (one per Application here)
        AskPermissionManager.instance = null;
    }

    /**
     * getSettingsIntent needs a context, so a plain set-up Activity is built first; the screen is
     * then started from the app's own Intent and taken through create, start and resume.
     */
    private CameraKeyboardPreferences settings() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        return Robolectric.buildActivity(CameraKeyboardPreferences.class, app.getSettingsIntent(host)).setup().get();
    }

    /**
     * Calls the preference's click listener directly instead of clicking a view; the listener must
     * return true (handled). A key the screen does not hold makes findPreference return null and
     * this fails. After the main looper runs posted work, it returns the next activity started for
     * a result, which is null when the click opened only a dialog.
     */
    private static ShadowActivity.IntentForResult click(CameraKeyboardPreferences screen, String key) {
        Preference entry = screen.findPreference(key);
        assertTrue(entry.getOnPreferenceClickListener().onPreferenceClick(entry));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void settingsAreExportedImportedAndProvisionedAtKeyboardStart() throws Exception {
        // The key is set to true before export, so the exported file must contain it, and later it
        // is flipped to false so each import's effect can be seen.
        String key = BarcodeKbdPreference.KEY_DATA_TO_CLIPBOARD;
        prefs.edit().putBoolean(key, true).commit();
        CameraKeyboardPreferences screen = settings();
        // The export click must ask for a new document; the test then plays the document picker,
        // answering with a file Uri inside the app's files directory.
        ShadowActivity.IntentForResult export = click(screen, "COMMON_PREFERENCES_EXPORT");
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, export.intent.getAction());
        File saved = new File(app.getFilesDir(), "saved.xml");
        // receiveResult reaches the screen's onActivityResult, which writes the preferences to
        // saved.xml; the check only looks for the key's name in the file's UTF-8 text.
        shadowOf(screen).receiveResult(export.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains(key));

        // a file that is not a preference file is refused, the settings stay
        prefs.edit().putBoolean(key, false).commit();
        // A plain-text file with content that is not preference XML, used to show a bad import is
        // rejected.
        File other = new File(app.getFilesDir(), "notes.txt");
        Files.write(other.toPath(), "shopping list".getBytes("UTF-8"));
        // A newly built screen starts the import pick, and the same pick Intent is answered twice
        // below, first with the bad file, then with the good one.
        screen = settings();
        ShadowActivity.IntentForResult pick = click(screen, "COMMON_PREFERENCES_IMPORT");
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        // The rejection is reported by a toast naming the file; the toast text doubles as the
        // failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("notes.txt"));
        // The refused import wrote nothing, so the false committed just before is still there.
        assertFalse(prefs.getBoolean(key, false));

        // Answering the same pick again with saved.xml imports it and brings the key back to true.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        assertTrue(prefs.getBoolean(key, false));

        // a provisioning file is loaded and renamed when the keyboard starts
        prefs.edit().putBoolean(key, false).commit();
        // resolveFile fills preferenceStore.file with the path the keyboard checks at start;
        // copying the export there puts a provisioning file in place.
        PreferencesAdmin.instance.preferenceStore.resolveFile();
        File provisioning = PreferencesAdmin.instance.preferenceStore.file;
        Files.copy(saved.toPath(), provisioning.toPath());
        // Only creating the service is needed: onCreate loads the file, so the key is true without
        // any screen being opened.
        Robolectric.buildService(CameraKeyboard.class).create();
        assertTrue(prefs.getBoolean(key, false));
        // After loading, the file is gone from its path and a copy named with the ".imported"
        // suffix remains.
        assertFalse(provisioning.exists());
        assertTrue(new File(provisioning.getPath() + ".imported").exists());
    }
    /**
     * Replays the system's start order: a host Activity holding an EditText supplies the input
     * connection, startInput binds it through the InputMethod interface, onStartInput and
     * setInputView follow, then onStartInputView runs three times, as when the keyboard is shown
     * three times.
     */
    private CameraKeyboard keyboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        CameraKeyboard keyboard = Robolectric.buildService(CameraKeyboard.class).create().get();
        EditorInfo info = new EditorInfo();
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        keyboard.onStartInput(info, false);
        keyboard.setInputView(keyboard.onCreateInputView());
        for (int shown = 0; shown < 3; shown++) {
            keyboard.onStartInputView(info, false);
        }
        // Running the main looper delivers work posted during those calls, so any activity they
        // started is recorded on the keyboard's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        return keyboard;
    }

    @Test
    public void keyboardAsksForTheMissingPermissions() {
        CameraKeyboard keyboard = keyboard();
        // With the keyboard shown three times and permissions missing, the first activity the
        // keyboard started is the permission prompt.
        Intent prompt = shadowOf(keyboard).getNextStartedActivity();
        assertEquals(AskPermissionsDialog.class.getName(), prompt.getComponent().getClassName());
        AskPermissionsDialog dialog = Robolectric.buildActivity(AskPermissionsDialog.class, prompt).setup().get();
        // The yes button's activity start is recorded on the Application, not on the dialog, so it
        // is read from shadowOf(app).
        dialog.findViewById(R.id.commons_ask_permission_dialog_button_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(AskPermissionsActivity.class.getName(), list.getComponent().getClassName());
        AskPermissionsActivity activity = Robolectric.buildActivity(AskPermissionsActivity.class, list).setup().get();
        // The list has one row per permission PermissionUtils knows.
        assertEquals(PermissionUtils.getPermissions().size(), activity.getListView().getAdapter().getCount());
        // The settings button leads to the system page with this app's details, where permissions
        // are granted by hand.
        activity.findViewById(R.id.commons_permissions_settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsPasswordIsSetInTheSettingsAndGuardsThemFromTheKeyboard() {
        // With no password stored, the COMMON_PASSWORD entry starts SettingsPasswordActivity for a
        // result, showing the new-password and confirmation fields.
        Intent change = click(settings(), "COMMON_PASSWORD").intent;
        SettingsPasswordActivity set = Robolectric.buildActivity(SettingsPasswordActivity.class, change).setup().get();
        set.newPwdEdit.setText("secret");
        set.confirmPwdEdit.setText("secret");
        // Matching entries in both fields make the positive button store the password and finish
        // the screen.
        set.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(set.isFinishing());

        // The keyboard is built after the password is stored, so its settings option must now pass
        // through the gate.
        CameraKeyboard keyboard = keyboard();
        // Drops the activities recorded during keyboard start, such as the permission prompt, so
        // the next one read comes from the options dialog.
        shadowOf(keyboard).clearNextStartedActivities();
        keyboard.showOptionsDialog();
        // Item 0 of the options dialog is Settings; with a password stored it opens the password
        // screen rather than the settings.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent enter = shadowOf(keyboard).getNextStartedActivity();
        assertEquals(SettingsPasswordActivity.class.getName(), enter.getComponent().getClassName());
        SettingsPasswordActivity gate = Robolectric.buildActivity(SettingsPasswordActivity.class, enter).setup().get();
        // A wrong password shows the error view and keeps the gate open.
        gate.pwdEdit.setText("wrong");
        gate.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, gate.invalidPwdView.getVisibility());
        assertFalse(gate.isFinishing());
        // The right password finishes the gate, which starts the settings through the Application
        // context.
        gate.pwdEdit.setText("secret");
        gate.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivityOverride.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void welcomeAboutAndCreditsPagesOpenFromTheSettings() {
        // One screen serves both clicks; each click reads the next activity started for a result,
        // so the two Intents are not mixed up.
        CameraKeyboardPreferences screen = settings();
        Intent welcome = click(screen, "COMMON_WELCOME").intent;
        WelcomeActivity pager = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // The welcome pager must hold more than one page.
        assertTrue(pager.pagerHelper.getCount() > 1);

        Intent version = click(screen, "COMMON_VERSION").intent;
        assertEquals(AboutActivity.class.getName(), version.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, version).setup().get();
        // AboutActivity fills its WebView through loadDataWithBaseURL, and the loaded HTML must
        // contain "About".
        assertTrue(shadowOf(about.webView).getLastLoadDataWithBaseURL().data.contains("About"));
        // The credits button uses a plain startActivity, so its Intent is read with
        // getNextStartedActivity rather than through click().
        about.creditsButton.performClick();
        Intent credits = shadowOf(about).getNextStartedActivity();
        CreditsActivity page = Robolectric.buildActivity(CreditsActivity.class, credits).setup().get();
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("Credits"));
    }
    @Test
    public void demoBuildIsUnlicensedAndAManualCodeFromTheLicenceDialogIsNoLicence() {
        // Runs work posted during application start before the licence state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isDemoBuild());
        assertEquals(LicenseState.MISSING, app.licenseConfig.getState());
        assertFalse(app.getLicenseChecker().isLicensed());

        // a normal permission: the system grants it at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Granted before the screen opens, so the licence entry works with network permission
        // present.
        CameraKeyboardPreferences screen = settings();
        // This click opens a status dialog, not an activity, so the returned Intent is not used.
        click(screen, "PREF_MOAS_LICENSE");
        AlertDialog status = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog text must equal the message the screen itself builds for code 8.
        assertEquals(screen.getLicenseStatusMessage(8, app), shadowOf(status).getMessage().toString());
        // The neutral button starts ManualLicense for a result.
        status.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult manual = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ManualLicense.class.getName(), manual.intent.getComponent().getClassName());
        ManualLicense form = Robolectric.buildActivity(ManualLicense.class, manual.intent).setup().get();
        Button execute = form.findViewById(R.id.manual_license_btExecute);
        // an empty code is not sent
        execute.performClick();
        // The latest dialog is still the status dialog, so an empty code opened no dialog at all.
        assertEquals(status, ShadowDialog.getLatestDialog());
        ((EditText) form.findViewById(R.id.manual_license_edCode)).setText("ABCD-1234");
        // Counted before a non-empty code is sent, so the next assertion can require exactly one
        // new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        execute.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // one attempt, one result
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sends the form's own result code and Intent back to the settings screen, as the system
        // would when the form closes.
        shadowOf(screen).receiveResult(manual.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The manual code did not change the licence: the state is still MISSING.
        assertEquals(LicenseState.MISSING, app.licenseConfig.getState());
        assertFalse(app.getLicenseChecker().isLicensed());
    }

    @Test
    public void purchaseListFromTheSettingsIsCancelledUnpaidAndBuyStaysOffered() {
        // Returns the billing store class to its start state so purchases from other tests do not
        // carry over.
        StandInStore.reset();
        // AsyncTasks run on the calling thread, so billing work is finished when each call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // the host: a device with Google Play services (Robolectric has none)
        app.getBilling().playServicesAvailable = true;
        // TYPE_MOBILE is 0 and TYPE_WIFI is 1, so the loop registers two connected networks: type
        // 0 named "MOBILE" and type 1 named "WIFI". The name is set by reflection because the
        // newInstance factory takes none.
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        for (int type = ConnectivityManager.TYPE_MOBILE; type <= ConnectivityManager.TYPE_WIFI; type++) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == 0 ? "MOBILE" : "WIFI");
            shadowOf(network).setNetworkInfo(type, info);
        }
        CameraKeyboardPreferences screen = settings();
        Intent open = click(screen, "PREF_IN_APP_BILLING").intent;
        // The purchase list is built from the Intent the billing entry started.
        IabListActivity shop = Robolectric.buildActivity(IabListActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = shop.findViewById(R.id.commons_billing_iab_list);
        // Exactly one purchasable item is listed.
        assertEquals(1, items.getAdapter().getCount());
        // Clicking item 0 starts a purchase; no payment follows, so the item stays not owned and
        // the app stays unlicensed.
        items.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((PurchaseEntry) items.getAdapter().getItem(0)).purchase.owned);
        assertFalse(app.getLicenseChecker().isLicensed());
        // A newly built settings screen reads the billing entry's title again, and it must still
        // be the buy title.
        assertEquals(app.getString(R.string.barcode_scanner_demo_buy_title),
                settings().findPreference("PREF_IN_APP_BILLING").getTitle().toString());
    }
    @Test
    public void rateDialogIsShownWhenDue() {
        // Cast to reach the enabled flag and the scan counters the check uses.
        RatingState rating = (RatingState) AppRatingHelper.instance;
        assertTrue(rating.enabled);
        // the app's start counts as a launch on the install day
        SharedPreferences rate = app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        // Exactly one launch counted, from application start.
        assertEquals(1, rate.getInt("android_rate_launch_times", 0));
        long installed = rate.getLong("android_rate_install_date", 0);
        // The install date is within the last hour, which is why the later step moves it back.
        assertTrue(System.currentTimeMillis() - installed < TimeUnit.HOURS.toMillis(1));
        // the scan flow's rating request (ScanController: PARAM_DIALOG 4)
        Intent request = new Intent(app, DemoJammerActivity.class).putExtra("PARAM_DIALOG", 4);
        // not due before 20 counted scans
        Robolectric.buildActivity(DemoJammerActivity.class, request).setup().get().onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither scans nor days have reached their thresholds, so no dialog was shown.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // the licensed app counts its scans (ScanController); not due on the install day
        rating.ratingScanCount = rating.ratingThreshold;
        // With the scan count at the threshold but the install date still today, the request again
        // shows nothing.
        Robolectric.buildActivity(DemoJammerActivity.class, request).setup().get().onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // three days later
        rate.edit().putLong("android_rate_install_date", installed - TimeUnit.DAYS.toMillis(3)).commit();
        // Once the install date is three days back and the scan count at its threshold, the same
        // request shows the rating dialog, checked by its title.
        Robolectric.buildActivity(DemoJammerActivity.class, request).setup().get().onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.commons_app_rating_title),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }
}

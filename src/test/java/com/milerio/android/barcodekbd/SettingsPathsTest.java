/*
 * Drives the app's settings screens under Robolectric the way a user reaches them, starting from
 * the keyboard service's settings key, and checks that each change lands where the keyboard, the
 * camera configuration or a browser reads it. The static helpers chain: settings() launches the
 * keyboard's settings, builds the host activity, clicks an entry and builds the resulting screen
 * through open(). scannerSettings, field and fromSettings are public so that other test classes
 * can reuse the same path. Each hop reads the next started Intent from the shadow of the previous
 * activity, so calls must follow the order in which the screens start one another.
 */
package com.milerio.android.barcodekbd;

import testsupport.PlayServicesInstalled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import app.password.setup.CameraConfiguration;
import app.scan.ui.MainSettingsFragment;
import app.sendpolicy.BarcodeKbdPreference;

import com.milerio.android.activity.AboutActivity;
import com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.android.barcodekbd.activity.SettingsActivityOverride;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.preference.PreferencesActivity_About;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Each settings screen as the app opens it, from the keyboard's settings key, and its change read where the app reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesInstalled.class)
public class SettingsPathsTest {

    /** Keyboard > settings key > keyboard settings > "barcode keyboard settings" entry. */
    static CameraKeyboardPreferences settings(CameraKeyboard keyboard) {
        // launchSettings only records a started Intent on the service's shadow; no screen exists
        // until it is built from getNextStartedActivity below.
        keyboard.launchSettings();
        Intent main = shadowOf(keyboard).getNextStartedActivity();
        SettingsActivityOverride host = Robolectric.buildActivity(SettingsActivityOverride.class, main).setup().get();
        // The main settings fragment is taken as the host's first fragment, so the cast fails if
        // another fragment is added before it, and get(0) throws if there is none.
        MainSettingsFragment fragment = (MainSettingsFragment) host.getFragmentManager().getFragments().get(0);
        // Index 0 of that category must be the entry that leads to the keyboard's own preferences;
        // reordering the category would start a different screen and make open fail its class
        // check.
        Preference entry = ((PreferenceCategory) fragment.screen.findPreference("PREF_BSK_CATEGORY_SETTINGS")).getPreference(0);
        entry.performClick(fragment.screen);
        return open(host, CameraKeyboardPreferences.class);
    }

    /** The same from a keyboard that is closed again, so that later keyboards are the only ones listening. */
    static CameraKeyboardPreferences settings() {
        ServiceController<CameraKeyboard> keyboard = Robolectric.buildService(CameraKeyboard.class).create();
        CameraKeyboardPreferences screen = settings(keyboard.get());
        // The screen was already built, so it stays usable after its keyboard service is
        // destroyed.
        keyboard.destroy();
        return screen;
    }

    /** Builds the screen the activity started last, from the Intent it sent. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // Idles the main looper first so anything the previous click posted, such as a deferred
        // startActivity, has run before the Intent is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the target class by name makes a wrong hop fail here, before a screen of the
        // wrong type is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its preferences are
        // inflated and clickable on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks a preference by key against the screen's root and idles the looper so its listeners
     * and any started activity are done before the caller asserts; an unknown key gives a null
     * preference.
     */
    static void click(CameraKeyboardPreferences screen, String key) {
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    /** Main settings > a scanner section: switched on, the scanner chosen, its settings entry opened. */
    public static <T extends Activity> T scannerSettings(String section, String id, Class<T> type) {
        CameraKeyboardPreferences screen = settings();
        // The keys follow one pattern, so for section "OCR" they are "BARCODEKBD.OCR_SCANNER",
        // "BARCODEKBD.OCR_SCANNER_ENABLED" and "BARCODEKBD.OCR_SCANNER_PREFERENCES".
        String key = "BARCODEKBD." + section + "_SCANNER";
        // A click toggles the checkbox, so it is clicked only when unchecked; clicking an enabled
        // section would switch it off.
        if (!((CheckBoxPreference) screen.findPreference(key + "_ENABLED")).isChecked()) {
            click(screen, key + "_ENABLED");
        }
        ListPreference list = (ListPreference) screen.findPreference(key);
        // setValue alone does not call the change listener, so the listener is asked first as the
        // framework would on a user choice, and the value is stored only if it accepts.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, id)) {
            list.setValue(id);
        }
        // The entry opens the chosen scanner's own settings activity, and type must be that
        // activity's class or open fails.
        click(screen, key + "_PREFERENCES");
        return open(screen, type);
    }

    /** The keyboard on a new text field of the given app. */
    public static EditText field(CameraKeyboard keyboard, String packageName) {
        // A plain activity holds the EditText so the field has a window and can create an input
        // connection.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        host.setContentView(field);
        EditorInfo info = new EditorInfo();
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        // The package name goes on the same EditorInfo after startInput, so the keyboard sees the
        // given app when onStartInput reads it.
        info.packageName = packageName;
        keyboard.onStartInput(info, false);
        return field;
    }

    /** Main settings > an entry that opens a screen: the Intent it sends. */
    public static Intent fromSettings(String key) {
        CameraKeyboardPreferences screen = settings();
        click(screen, key);
        // The Intent is returned unbuilt, so callers can check entries that lead outside the app;
        // it is null if the click started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void mainSettingsDriveTheKeyboardsScanner() {
        CameraKeyboard keyboard = Robolectric.buildService(CameraKeyboard.class).create().get();
        CameraKeyboardPreferences screen = settings(keyboard);
        ListPreference barcode = screen.barcodeScannerList;
        // Same accept-then-store step as in scannerSettings, here choosing "mlkitscanner" as the
        // barcode scanner.
        if (barcode.getOnPreferenceChangeListener().onPreferenceChange(barcode, "mlkitscanner")) {
            barcode.setValue("mlkitscanner");
        }
        // The choice is read back through the CameraConfiguration singleton, which is where
        // scanning reads its default scanner.
        assertEquals("mlkitscanner", CameraConfiguration.getInstance().getDefaultBarcodeScanner(false));

        // One click turns batch mode on from its default, which the assertion after
        // reloadConfiguration relies on.
        click(screen, BarcodeKbdPreference.KEY_ZXING_BATCH_ENABLED);
        EditTextPreference pause = (EditTextPreference) screen.batchPausePreference;
        // "750" is stored as text and comes back as the int batchPause of 750 once the keyboard
        // reloads.
        if (pause.getOnPreferenceChangeListener().onPreferenceChange(pause, "750")) {
            pause.setText("750");
        }
        // Batch settings reach the scan controller here only through reloadConfiguration.
        keyboard.reloadConfiguration();
        assertTrue(keyboard.scanController.batchMode);
        assertEquals(750, keyboard.scanController.batchPause);

        // the keyboard hears of a new auto-scan choice at once, and keeps it on the next field
        keyboard.setInputView(keyboard.onCreateInputView());
        // Auto-scan is forced off first so the next click is known to turn it on.
        keyboard.scanController.setAutoScan(false);
        click(screen, BarcodeKbdPreference.KEY_PERMANENT_AUTOSCAN);
        assertTrue(keyboard.scanController.autoScan);
        click(screen, BarcodeKbdPreference.KEY_PERMANENT_AUTOSCAN);
        assertFalse(keyboard.scanController.autoScan);
        // A new field must keep the last choice; the second click left auto-scan off, and it stays
        // off.
        keyboard.onStartInputView(new EditorInfo(), false);
        assertFalse(keyboard.scanController.autoScan);
    }

    @Test
    public void linksAndAboutOfTheCommonItems() {
        BarcodeKeyboardApplication app = (BarcodeKeyboardApplication) RuntimeEnvironment.getApplication();
        CameraKeyboardPreferences screen = settings();
        // a link without a browser only tells so; with one, the browser opens it
        String manual = screen.getString(R.string.commons_preferences_manual_link);
        // No activity is registered for the manual's link yet, so the click only shows the
        // cannot-resolve toast.
        click(screen, "COMMON_MANUAL");
        assertEquals(screen.getString(R.string.commons_toast_cannot_resolve_activity), ShadowToast.getTextOfLatestToast());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Registering a resolver for exactly an ACTION_VIEW Intent on the manual's Uri is what
        // lets the second click start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(manual)), browser);
        click(screen, "COMMON_MANUAL");
        assertEquals(manual, shadowOf(screen).getNextStartedActivity().getDataString());

        // About is two screens deep: the common About preferences, then its version entry, which
        // opens AboutActivity; open checks the class at each hop.
        click(screen, "COMMON_ABOUT");
        PreferencesActivity_About about = open(screen, PreferencesActivity_About.class);
        about.findPreference("COMMON_VERSION").performClick(about.getPreferenceScreen());
        open(about, AboutActivity.class);
    }
}

/*
 * Checks what the manifest-wired app sets up at start and where its entry points lead. The first
 * test reads the singletons, scanner registry, filters and permission list the Application builds,
 * and compares the permissions with those the package requests. The second follows the launcher to
 * the setup wizard and its settings step, first with no password and then with a stored password
 * hash. The third sends a boot broadcast and checks that the stored icon choice turns off the
 * setup activity's component.
 */
package com.milerio.android.barcodekbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import app.identity.AppConfig;
import app.identity.EncodingType;
import app.identity.PasswordHasher;
import app.license.ScannerRegistry;
import app.permission.PermissionItem;
import app.permission.PermissionUtils;
import app.preference.PreferencesAdmin;
import app.support.AppRatingHelper;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;
import com.milerio.android.activity.SettingsPasswordActivity;
import com.milerio.android.barcodekbd.activity.SettingsActivityOverride;
import com.milerio.android.barcodekbd.activity.SetupActivityOverride;
import com.milerio.android.barcodekbd.activity.SetupWizardActivityOverride;
import com.milerio.android.barcodekbd.billing.BarcodeKeyboardInAppBillingApplication;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app as its users start it: the manifest's Application, the launcher, the system receiver. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationBuildsItsSingletonsScannersFiltersAndPermissions() throws Exception {
        // The manifest's Application is the billing subclass, and its start has already built the
        // singletons read below.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BarcodeKeyboardInAppBillingApplication);
        assertNotNull(AppConfig.instance);
        // The version name comes from the package info of the build under test.
        assertEquals("1.0", AppConfig.instance.versionName);
        assertNotNull(AppRatingHelper.instance);
        assertTrue(ScannerRegistry.getInstance().scanners.containsKey("zxing"));
        // Only a lower bound of three filters is checked, not an exact count.
        assertTrue(PreferencesAdmin.instance.filters.size() >= 3);
        // Four permissions are known; the loop below requires each one to be requested by the
        // package.
        assertEquals(4, PermissionUtils.permissions.size());
        // the system asks only for permissions the manifest declares
        List<String> declared = Arrays.asList(RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The permission name is the failure message, so a missing declaration names itself.
        for (PermissionItem item : PermissionUtils.permissions) {
            assertTrue(item.permission.permissionName, declared.contains(item.permission.permissionName));
        }
    }

    /**
     * Builds whatever Activity subclass an Intent names, taking it through create, start and
     * resume.
     */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void launcherOpensSetupWhichOpensTheSettingsBehindTheirPassword() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // Opening the setup activity starts the wizard at once.
        Activity setup = open(launcher.setClassName(RuntimeEnvironment.getApplication(), name));
        Intent wizardIntent = shadowOf(setup).getNextStartedActivity();
        assertEquals(SetupWizardActivityOverride.class.getName(), wizardIntent.getComponent().getClassName());

        Activity wizard = open(wizardIntent);
        // With no password stored, setup step 3 opens the settings directly.
        wizard.findViewById(R.id.latin_setup_step3).performClick();
        Intent settings = shadowOf(wizard).getNextStartedActivity();
        assertEquals(SettingsActivityOverride.class.getName(), settings.getComponent().getClassName());
        assertNotNull(open(settings));

        // Storing an encoded "secret" under the hasher's key is enough for the same click to
        // require the password.
        PasswordHasher hasher = PasswordHasher.getInstance(wizard, EncodingType.BASE64);
        hasher.prefs.putObject(hasher.prefKey, hasher.encode("secret"));
        wizard.findViewById(R.id.latin_setup_step3).performClick();
        assertEquals(SettingsPasswordActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemReceiverAppliesTheIconChoiceToTheLauncherAfterBoot() {
        // The icon preference is set to false before the boot broadcast, so the receiver has a
        // hidden icon to apply.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AdvancedSettingsFragment.PREF_SHOW_APP_ICON, false).commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Runs the receiver, which is delivered through the main looper.
        ShadowLooper.idleMainLooper();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The receiver has disabled the setup activity's component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), SetupActivityOverride.class)));
    }
}

/*
 * Before Robolectric sets up each test's application, it calls onSetupApplicationState. That
 * method walks FIELDS, loads each named class and sets the named static field to null. A class or
 * field that cannot be found or set stops setup with an IllegalStateException naming it, instead
 * of leaving an old instance in place.
 */
package testsupport;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The app's Application builds process-wide singletons and refuses to build them twice. Robolectric
 * starts a new Application for every test in the same class loader, so they are cleared before it.
 */
public class ResetAppSingletons implements TestEnvironmentLifecyclePlugin {

    /**
     * Each entry is a class name and one of its static fields; the last clears a permissions
     * field, not an instance.
     */
    private static final String[][] FIELDS = {
        {"app.password.setup.CameraConfiguration", "instance"},
        {"app.permission.PermissionStateStore", "instance"},
        {"app.resolver.AppListLoader", "instance"},
        {"com.android.inputmethod.milerio.preferences.KeyboardConfiguration", "s_instance"},
        {"app.support.AppRatingHelper", "instance"},
        {"hotchemi.android.rate.AppRate", "singleton"},
        {"app.billing.IabEnvironment", "ourInstance"},
        {"app.preference.PreferencesAdmin", "instance"},
        {"app.identity.PasswordHasher", "instance"},
        {"app.license.ScannerRegistry", "instance"},
        {"app.nfc.NfcSettings", "instance"},
        {"app.identity.AppConfig", "instance"},
        {"app.license.validation.LicenseValidator", "instance"},
        {"app.barcode.scanner.ScannerRegistry", "instance"},
        {"app.barcode.scanner.ScannerPreferences", "instance"},
        {"app.datamodifier.AppLoader", "instance"},
        {"app.support.StoragePaths", "instance"},
        {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
        {"app.permission.PermissionUtils", "permissions"},
    };

    @Override
    public void onSetupApplicationState() {
        for (String[] f : FIELDS) {
            try {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                // The null receiver works only for static fields; an instance field would throw
                // NullPointerException, which the catch below does not take.
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no singleton " + f[0] + "." + f[1], e);
            }
        }
    }
}

/*
 * Input method service built on LatinIME that ties scanning, text shortcuts and data modifiers to
 * the keyboard. onCreate links a KeyInjector and a ScanController, loads preferences and the
 * license, and builds dialogOptions, whose available entries feed both getDialogOptionsItems and
 * onClick. On each input start, onStartInput picks the data modifier for the target package,
 * falling back to the "" entry, and redelivers scan data that is still waiting. onStartInputView
 * may then open the scan source chooser when the field's hint or text matches that modifier's
 * pattern. Keys, swipes and special key codes go to ScanController or KeyInjector, and all other
 * input goes to the base keyboard.
 */
package com.milerio.android.barcodekbd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.identity.EncodingType;
import app.identity.PasswordHasher;
import app.license.validation.LicenseInfo;
import app.license.validation.LicenseState;
import app.password.ui.PasswordAction;
import app.permission.AskPermissionManager;
import app.preference.PreferencesAdmin;
import app.password.setup.CameraConfiguration;
import app.kit.base.scan.DialogHelper;
import app.password.setup.KeyInjector;
import app.password.setup.PostScanAction;
import app.password.setup.QuickTextClickListener;
import app.password.setup.ScanController;
import app.password.setup.ScanDataTask;
import app.password.setup.ScanResultAction;
import app.password.setup.ScanTarget;
import app.password.setup.SimulateKeysIntentFilter;
import app.scan.data.BaseScanData;
import app.scan.data.ScanData;
import app.scan.data.TextScanData;
import app.scanner.hardware.GladiusScanner;
import app.scanner.hardware.ScannerFactory;
import app.datamodifier.AppLoader;
import app.datamodifier.DataModifierItem;
import app.datamodifier.DataModifierList;
import app.datamodifier.HintMode;
import app.sendpolicy.BarcodeKbdPreference;
import app.sendpolicy.ShortcutEntry;
import app.license.AppUtils;
import app.logging.LogManager;
import app.logging.Logger;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.milerio.keyboard.SwipeReceiver;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.milerio.android.TApplication;
import com.milerio.android.activity.SettingsPasswordActivity;
import com.milerio.android.barcodekbd.activity.SettingsActivityOverride;
import com.milerio.android.barcodekbd.activity.TextShortcutListActivity;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.activity.IabListActivity;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

/**
 * Input method that adds barcode scanning, text shortcuts and data modifiers
 * to the keyboard.
 */
public class CameraKeyboard extends LatinIME {

    public static Logger logger = LogManager.getLogger("AcmeSoft CameraKeyboard");

    /**
     * Puts text into the current field; onCreate gives it scanController as its scanner, and
     * onStartInput keeps its session equal to currentModifier.
     */
    public KeyInjector shortcutHandler;

    /**
     * Created in onCreate for this service and cleaned in onDestroy; most scan triggers in this
     * class go through it.
     */
    public ScanController scanController;

    public CameraConfiguration cameraConfig;

    public PasswordHasher passwordStore;

    /**
     * Options dialog entries in display order; only entries whose action is available are shown,
     * and onClick maps a clicked position back through the same filter.
     */
    public ArrayList<ScanResultAction> dialogOptions;

    public DataModifierList modifierRegistry;

    /**
     * Modifier chosen by onStartInput; it stays null when there is no modifier list, or when
     * neither the package key nor the "" key is found.
     */
    public DataModifierItem currentModifier;

    public KeyboardConfiguration keyboardConfig;

    public LicenseInfo licenseManager;

    /**
     * Selection of the field, captured just before the shortcut list activity starts.
     */
    public CharSequence selectedText;

    /**
     * True while the target field belongs to this app's own package; auto scan is skipped then.
     */
    public boolean isOwnPackage;

    /**
     * Stays null until the first onStartInputView that is not a restart, which is why onClick
     * checks it before use.
     */
    public AskPermissionManager permissionManager;

    public CameraKeyboard() {
        permissionManager = null;
    }

    /**
     * Reloads the scan settings from the camera configuration.
     */
    @Override
    public void reloadConfiguration() {
        ScanController controller = scanController;
        // Batch mode defaults to false, and the batch pause defaults to the ZXING_BATCH_PAUSE
        // resource.
        controller.batchMode = Boolean.valueOf(controller.configuration.preferences.getBoolean(BarcodeKbdPreference.KEY_ZXING_BATCH_ENABLED, false));
        controller.batchPause = controller.configuration.preferences.getIntegerResource(BarcodeKbdPreference.KEY_ZXING_BATCH_PAUSE, R.integer.ZXING_BATCH_PAUSE);
        // The controller is cleaned before a new hardware device is created from the stored
        // scanner name, which defaults to "NONE".
        controller.clean();
        controller.device = ScannerFactory.create(controller.keyboard, controller.configuration.preferences.getString(BarcodeKbdPreference.KEY_HARDSCANNER_NAME, "NONE"));
    }

    /**
     * Refreshes the license if its state is not valid and registers the
     * scanners.
     */
    @Override
    public void onWindowShown() {
        // Validation restarts on every window show for as long as the expiry does not give a VALID
        // state; scanners are registered on every show regardless.
        if (LicenseInfo.stateFor(licenseManager.getExpiry()) != LicenseState.VALID) {
            licenseManager.startValidation();
        }

        cameraConfig.registerScanners(this);
    }

    /**
     * Updates the auto scan state when the input view is set.
     */
    @Override
    public void setInputView(View view) {
        super.setInputView(view);
        // Auto scan is set from the configuration each time a new input view is installed.
        scanController.setAutoScan(cameraConfig.isAutoScanEnabled());
    }

    /**
     * Starts a scan automatically when the hint or the text of the focused
     * field matches the pattern of the current data modifier.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        ((TApplication) getApplication()).getLicenseChecker();
        // Auto scan runs only for fields of other apps, with a current modifier whose trimTrailing
        // flag is set, and only while no scan request is pending.
        if (!isOwnPackage && cameraConfig != null && cameraConfig.isAutoScanEnabled()
                && currentModifier != null && currentModifier.trimTrailing && !scanController.pendingRequest) {
            InputConnection inputConnection = getCurrentInputConnection();
            String text = null;

            // Without a connection or extracted text, text stays null, so the text check fails and
            // only the hint check can match.
            ExtractedText extracted = inputConnection == null ? null : inputConnection.getExtractedText(
                    new ExtractedTextRequest(), 0);

            CharSequence extractedText = extracted == null ? null : extracted.text;
            if (extractedText != null) {
                text = extractedText.toString();
            }

            HintMode displayMode = currentModifier.displayMode;
            String source = currentModifier.source;
            CharSequence hintText = info.hintText;

            // A null source is used as an empty pattern.
            if (source == null) {
                source = "";
            }

            // The hint counts only while the field is empty: with mode Hint and source "[0-9]+",
            // the hint "123" matches, but no longer once the user has typed anything.
            boolean matchesHint = (displayMode == HintMode.Hint || displayMode == HintMode.HintAndText)
                    && TextUtils.isEmpty(text) && hintText != null && matchesPattern(hintText.toString(), source);

            // The text check applies in Text or HintAndText mode to whatever the field holds right
            // now.
            boolean matchesText = (displayMode == HintMode.Text || displayMode == HintMode.HintAndText)
                    && matchesPattern(text, source);

            if (matchesHint || matchesText) {
                // Automatic starts pass true here; the manual triggers in this class pass false.
                scanController.showSourceChooser(true);
            }
        }

        // Permissions are checked only on a fresh start, and each such start replaces the previous
        // manager with a new one.
        if (!restarting) {
            permissionManager = AskPermissionManager.getInstance(this, 2);
            permissionManager.checkPermissions(true, false, null, false, false);
        }
    }

    /**
     * Matches the whole text against the pattern as a regex. Null text never matches, and an
     * invalid pattern falls back to plain equality: the pattern "a(" matches only the text "a(".
     */
    public final boolean matchesPattern(String text, String pattern) {
        if (text == null) {
            return false;
        }
        try {
            return text.matches(pattern);
        } catch (PatternSyntaxException e) {
            return TextUtils.equals(text, pattern);
        }
    }

    /**
     * Handles a click on an entry of the options dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The value of which counts only available options, so unavailable ones are skipped
        // without advancing current. With options [A available, B unavailable, C available], which
        // 1 maps to C. A position past the end leaves NO_ACTION.
        int current = 0;

        PostScanAction action = PostScanAction.NO_ACTION;

        for (ScanResultAction option : dialogOptions) {
            if (!option.isActionAvailable()) {
                continue;
            }
            if (current == which) {
                action = option.action;
                break;
            }
            current++;
        }

        // The branch is chosen by the enum ordinal: 0 opens the billing list when a network is
        // connected, 1 opens settings, 2 opens the source chooser, and any other does nothing.
        switch (action.ordinal()) {
            case 0:
                if (AppUtils.isNetworkConnected(this)) {
                    Intent intent = new Intent(this, IabListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
                }
                break;

            case 1:
                // With no stored password, settings open directly and the permission counter is
                // reset; otherwise the password activity starts first, in enter-password mode.
                String storedPassword = passwordStore.prefs.getString(passwordStore.prefKey, "");
                if (TextUtils.isEmpty(storedPassword)) {
                    super.launchSettings();
                    if (permissionManager != null) {
                        permissionManager.resetCounter();
                    }
                } else {
                    Intent intent = new Intent(this, SettingsPasswordActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(SettingsPasswordActivity.modeKey, PasswordAction.ENTER_PASSWORD);
                    startActivity(intent);
                }
                break;

            case 2:
                scanController.showSourceChooser(false);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the entries of the options dialog from the available actions.
     */
    @Override
    public CharSequence[] getDialogOptionsItems() {
        int counter;
        int current;
        // Two passes over dialogOptions: the first sizes the array and the second fills it with
        // the labels of available options in order. This keeps the positions in step with onClick,
        // and an empty array results when no option is available.
        counter = current = 0;
        for (ScanResultAction option : dialogOptions) {
            if (option.isActionAvailable()) {
                counter++;
            }
        }
        CharSequence[] items = new CharSequence[counter];
        for (ScanResultAction option : dialogOptions) {
            if (option.isActionAvailable()) {
                items[current] = option.label;
                current++;
            }
        }
        return items;
    }

    /*
     * (non-Javadoc)
     * @see com.android.inputmethod.latin.LatinIME#getKeyboardType()
     */
    @Override
    public int getKeyboardType() {
        // The type code depends on the modifier's charSet ordinal, and for ordinals 0 and 2 also
        // on trimLeading; with no modifier, or any other ordinal, the result is 0.
        if (currentModifier == null) {
            return 0;
        }
        switch (currentModifier.charSet.ordinal()) {
            case 0:
                return currentModifier.trimLeading ? 1 : 0;
            case 1:
                return 9;
            case 2:
                return currentModifier.trimLeading ? 6 : 5;
            default:
                return 0;
        }
    }

    /**
     * Here we process the gesture input on the keyboard.
     */
    @Override
    public void onSwipeReceived(SwipeReceiver.ACTION action) {

        // Ordinal 2 clears the composing text and ordinal 4 opens the source chooser, each only
        // when its keyboard setting is on; every action is still passed to the base class
        // afterwards.
        switch (action.ordinal()) {
            case 2:
                if (keyboardConfig.isSwipeClearTextEnabled()) {
                    shortcutHandler.clearComposing();
                }
                break;
            case 4:
                if (keyboardConfig.isSwipeScanEnabled()) {
                    scanController.showSourceChooser(false);
                }
                break;
            default:
                break;
        }
        super.onSwipeReceived(action);
    }

    /**
     * Starts a hardware scan when a scan key is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Scan keys are consumed on both down and up, so they never reach the base keyboard.
        if (scanController.isScanKey(keyCode)) {
            // A scan starts only when GladiusScanner.handler.port is null and either no press is
            // active (lastTriggerTime 0) or this is the first event of the press. Once the first
            // trigger has set the time, auto-repeat events of a held key start no further scans.
            if (GladiusScanner.handler.port == null && (scanController.lastTriggerTime == 0L || event.getRepeatCount() == 0)) {
                scanController.lastTriggerTime = event.getEventTime();
                scanController.prepareScan(ScanTarget.BARCODE_HARDWARE, false, null);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Overridden to reset the trigger key time.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (scanController.isScanKey(keyCode)) {
            // Clearing the time on release lets the next press start a scan.
            scanController.lastTriggerTime = 0L;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * We override this IME's settings activity class to inject our very own
     * version of settings activity.
     */
    @Override
    public Class getSettingsActivityClass() {
        return SettingsActivityOverride.class;
    }

    /*
     * (non-Javadoc)
     * @see com.android.inputmethod.latin.LatinIME#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        KeyboardConfiguration.createIfNotExist(this);

        PreferencesAdmin prefAdmin = PreferencesAdmin.instance;
        // When no PreferencesAdmin exists yet, the application initialises preferences first, so
        // loadPreferences below always has an instance.
        if (prefAdmin == null) {
            ((TApplication) getApplicationContext()).initPreferences();
            prefAdmin = PreferencesAdmin.instance;
        }
        prefAdmin.loadPreferences(true, true);

        shortcutHandler = new KeyInjector(this);
        scanController = new ScanController(this);
        // The injector gets the controller as its scanner, so scans it schedules go through the
        // same controller as key and swipe triggers.
        shortcutHandler.scanner = scanController;
        cameraConfig = CameraConfiguration.getInstance();
        passwordStore = PasswordHasher.getInstance(this, EncodingType.BASE64);
        keyboardConfig = KeyboardConfiguration.getInstance();
        isOwnPackage = false;
        licenseManager = ((TApplication) getApplication()).licenseConfig;
        // Validation starts on every service creation, apart from the expiry check in
        // onWindowShown.
        licenseManager.startValidation();
        AppLoader.startLoading(this);

        dialogOptions = new ArrayList<ScanResultAction>();

        PostScanAction defaultAction = PostScanAction.NO_ACTION;

        // The billing entry is added first, so when it is available it takes position 0 in the
        // dialog.
        dialogOptions.add(new ScanResultAction(this, getResources().getString(R.string.barcode_scanner_demo_buy_dialog_title), PostScanAction.OPEN_IN_APP_BILLING));

        // Items of the base dialog are kept: one whose label is contained in the keyboard
        // preferences title maps to SHOW_SETTINGS, and the rest map to NO_ACTION.
        for (CharSequence name : super.getDialogOptionsItems()) {
            String title = getString(R.string.keyboard_preferences_title);
            if (title.contains(name)) {
                dialogOptions.add(new ScanResultAction(this, name, PostScanAction.SHOW_SETTINGS));
            } else {
                dialogOptions.add(new ScanResultAction(this, name, defaultAction));
            }
        }

        String[] optionEntries = getResources().getStringArray(R.array.barcodekbd_options_entries);
        // The first entry of the options array starts the scanner and later entries get NO_ACTION,
        // so the array must have at least one element.
        dialogOptions.add(new ScanResultAction(this, optionEntries[0], PostScanAction.START_SCANNER));

        for (int i = 1; i < optionEntries.length; i++) {
            dialogOptions.add(new ScanResultAction(this, optionEntries[i], defaultAction));
        }
    }

    /**
     * Clean up, destroy everything we might have.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        scanController.clean();
        // Clearing the static holder's owner drops the reference to the controller's owner once
        // the service is gone.
        ScanController.holder.owner = null;
        LocalBroadcastManager.getInstance(scanController.keyboard).unregisterReceiver(scanController.receiver);
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        // The keyboard is shown when the setting asks for it, even where the base class would hide
        // it.
        boolean alwaysVisible = keyboardConfig.isSoftKeyboardAlwaysVisible();
        boolean viewShown = super.onEvaluateInputViewShown();

        return alwaysVisible || viewShown;
    }

    /**
     * Start shortcut insert activity.
     */
    public final void openTextShortcuts() {
        InputConnection inputConnection = getCurrentInputConnection();
        // The selection is captured and cutPending is set on the injector before the shortcut list
        // starts in a new, cleared task.
        selectedText = inputConnection.getSelectedText(0);
        shortcutHandler.cutPending = true;
        Intent intent = new Intent(getApplicationContext(), TextShortcutListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Handles the camera key (-15) and the external action key (-16); all
     * other codes go to the keyboard.
     */
    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRecurring) {
        switch (primaryCode) {
            case -15:
                scanController.showSourceChooser(false);
                break;

            case -16:
                if (!keyboardConfig.isExternalActionEnabled()) {
                    // With external action off, the injector schedules its held scanData again;
                    // with it on, the controller prepares an EXTERNAL_ACTION scan.
                    shortcutHandler.scheduleScan(shortcutHandler.scanData, true);
                } else {
                    scanController.prepareScan(ScanTarget.EXTERNAL_ACTION, false, null);
                }
                break;

            default:
                super.onCodeInput(primaryCode, x, y, isKeyRecurring);
                break;
        }
    }

    @Override
    public void onTextShortcutButtonClicked() {
        @SuppressWarnings("unchecked")
        ArrayList<ShortcutEntry> quickTexts = (ArrayList<ShortcutEntry>) cameraConfig.getQuickTexts();
        // The standard shortcut index defaults to 0; an index outside the list, negative ones
        // included, leaves item null and opens the shortcut list instead.
        int selected = cameraConfig.preferences.getIntegerOrDefault(BarcodeKbdPreference.KEY_TEXT_SHORTCUT_STANDARD_ID, 0);
        int count = quickTexts.size();
        ShortcutEntry item = selected >= 0 && selected < count ? quickTexts.get(selected) : null;
        if (item != null) {
            // The hint dialog is shown unless it has been turned off, and it is shown by default;
            // its OK button hands the checkbox and the item to QuickTextClickListener.
            if (cameraConfig.preferences.getBooleanOrDefault(BarcodeKbdPreference.KEY_SHOW_TEXT_SHORTCUT_DIALOG, Boolean.TRUE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.barcodekbd_text_shortcuts_hint_dialog_title);
                builder.setMessage(R.string.barcodekbd_text_shortcuts_hint_dialog_message);
                LinearLayout layout = new LinearLayout(this);
                // 16 dp converted to pixels for the side padding around the checkbox.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                layout.setPadding(padding, 0, padding, 0);
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(R.string.barcodekbd_text_shortcuts_hint_dialog_checkbox);
                layout.addView(checkBox);
                builder.setView(layout);

                builder.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_ok, new QuickTextClickListener(this, checkBox, item));
                builder.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
                AlertDialog dialog = builder.create();
                IBinder windowToken = getWindowToken();
                // The dialog is attached to the keyboard window and shown only when the token
                // exists and its binder is alive and answers a ping; otherwise nothing appears.
                if (windowToken != null && windowToken.isBinderAlive() && windowToken.pingBinder()) {
                    DialogHelper.attachToToken(dialog, windowToken);
                    dialog.show();
                }
            } else {
                // Without the dialog, the shortcut text is sent at once as a TextScanData, with
                // the useKeystrokes flag as a custom field.
                BaseScanData scanData = new TextScanData(item.text, null);
                scanData.putCustomField("QUICKTEXT_USE_KEYSTROKES", item.useKeystrokes);
                SimulateKeysIntentFilter.sendSimulateKeys(this, scanData);
            }
        } else {
            openTextShortcuts();
        }
    }

    @Override
    public void onTextShortcutButtonLongClicked() {
        openTextShortcuts();
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // Recomputed on every input start from the target field's package.
        isOwnPackage = getPackageName().equals(attribute.packageName);

        modifierRegistry = cameraConfig.getDataModifierList();
        DataModifierItem newModifier = null;

        if (modifierRegistry != null) {
            String key = attribute.packageName;

            // A null package name uses the "" key, which is also the default modifier's key.
            if (key == null) {
                key = "";
            }
            newModifier = (DataModifierItem) modifierRegistry.itemsByKey.get(key);
            if (newModifier == null) {
                // fall back to the default modifier
                DataModifierList.LOG.logDebug("No data modifier for %s", key);
                newModifier = (DataModifierItem) modifierRegistry.itemsByKey.get("");
            }
        }
        currentModifier = newModifier;
        // The injector's session always follows currentModifier, including when it is null.
        shortcutHandler.session = newModifier;

        // deliver scan data that is still waiting for an input field
        KeyInjector injector = shortcutHandler;
        // If the injector holds scan data and no delivery is queued, pending is set to block
        // repeats, and the data is posted to the new field after 100 ms through ScanDataTask.
        if (!injector.pending) {
            ScanData pending = injector.scanData;
            if (pending != null) {
                injector.pending = true;
                new Handler().postDelayed(new ScanDataTask(injector, false, pending), 100L);
            }
        }
    }
}

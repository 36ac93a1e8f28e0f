/*
 * Each test changes a setting through the screen that edits it and then checks that the keyboard
 * reads the new value: data modifiers, scan key replacement, text shortcuts and the external
 * action. Editor screens are opened with Intents from SettingsPathsTest.fromSettings, and results
 * are checked through the CameraConfiguration and KeyboardConfiguration singletons or a keyboard
 * service built afterwards. Where a screen is kept in an ActivityController, pause() runs before
 * stored values are read, and resume() runs before the screen is used again. Work done on other
 * threads, such as app loading and activity queries, is joined or polled before the tests go on.
 */
package com.milerio.android.barcodekbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import app.datamodifier.AppItem;
import app.datamodifier.AppLoader;
import app.datamodifier.DataModifierItem;
import app.datamodifier.DataModifierItemPreference;
import app.keyinput.KeyboardMode;
import app.password.setup.BarcodeIntentFilter;
import app.password.setup.CameraConfiguration;
import app.password.setup.ScanController;
import app.password.setup.ScanTarget;
import app.resolver.ActivityQueryTask;
import app.resolver.AppListLoader;
import app.scan.data.TextScanData;
import app.sendpolicy.BarcodeKbdPreference;
import app.sendpolicy.ShortcutEntry;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.inputmethod.milerio.actionkey.ExternalActionActivity;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.PreferencesFilterKeyboard;
import com.milerio.android.barcodekbd.activity.KeyReplacementPreferencesActivity;
import com.milerio.android.barcodekbd.activity.ScanDeviceWrapperActivity;
import com.milerio.android.barcodekbd.activity.TextShortcutListActivity;
import com.milerio.android.barcodekbd.datamodifier.DataModifierEditor;
import com.milerio.android.barcodekbd.datamodifier.DataModifierListEditor;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.zxing.activity.CaptureActivityV2;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The keyboard's editor screens store what the keyboard reads back. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardScreensTest {

    /**
     * Used both as the installed app and as the key of the data modifier made for it.
     */
    private static final String STOCK = "com.example.stock";

    /**
     * Registers a package with the shadow PackageManager and restarts AppLoader, joining its
     * thread when there is one so the app list is complete before the editor shows it; a null
     * thread leaves nothing to wait for.
     */
    private static void installApp(String packageName) throws InterruptedException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = "Stock";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        AppLoader.startLoading(RuntimeEnvironment.getApplication());
        Thread loader = AppLoader.getInstance().loadThread;
        if (loader != null) {
            loader.join();
        }
    }

    /** Runs the editor the list editor asks for, lets it set its form, and hands its result back. */
    private static void edit(DataModifierListEditor list, java.util.function.Consumer<DataModifierEditor> form, int result) {
        // The list editor must have started DataModifierEditor; its Intent is kept so the result
        // can be sent back to it.
        Intent request = shadowOf(list).getNextStartedActivity();
        assertEquals(DataModifierEditor.class.getName(), request.getComponent().getClassName());
        DataModifierEditor editor = Robolectric.buildActivity(DataModifierEditor.class, request).setup().get();
        form.accept(editor);
        // Save must finish the editor, or the result sent below would not match what a real close
        // does.
        editor.findViewById(R.id.footer_data_policy_editor_btSave).performClick();
        assertTrue(editor.isFinishing());
        // Runs main-looper work posted up to one second ahead, so the editor's delayed work is
        // done before the list gets the result.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // RESULT_OK keeps the edit; result 1 makes the list editor remove the item, as the last
        // step of dataModifierEditorAddsEditsAndDeletes shows.
        shadowOf(list).receiveResult(request, result, null);
    }

    @Test
    public void dataModifierEditorAddsEditsAndDeletes() throws Exception {
        installApp(STOCK);
        // The list editor is opened from the settings path of KEY_POLICIES.
        DataModifierListEditor list = Robolectric.buildActivity(DataModifierListEditor.class,
                SettingsPathsTest.fromSettings(BarcodeKbdPreference.KEY_POLICIES)).setup().get();

        list.findViewById(R.id.send_data_policy_list_add).performClick();
        edit(list, editor -> {
            editor.namePref.setText("Stock");
            // the app is picked from the installed apps
            editor.appPref.performClick(editor.getPreferenceScreen());
            // The search starts at row 1, so row 0 is never clicked; the row whose package is
            // STOCK is chosen.
            ListView apps = editor.appPref.listView;
            for (int i = 1; i < apps.getCount(); i++) {
                if (STOCK.equals(((AppItem) apps.getItemAtPosition(i)).getPackageName())) {
                    shadowOf(apps).performItemClick(i);
                }
            }
            ((AlertDialog) editor.appPref.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Numeric here is what the keyboard later reads as KeyboardMode.Numeric.
            editor.layoutPref.setValue("Numeric");
            // a rule that does not parse is refused, a valid one kept
            if (!editor.enabledPref.isChecked()) {
                editor.enabledPref.performClick(editor.getPreferenceScreen());
            }
            // Order matters: "${ENTER" has no closing brace and is refused with a toast, then
            // "<${INPUT}>" is accepted. The toast check after the loop passes only if the valid
            // rule showed no toast of its own.
            for (String rule : new String[] {"${ENTER", "<${INPUT}>"}) {
                editor.rulePref.performClick(editor.getPreferenceScreen());
                editor.rulePref.getEditText().setText(rule);
                ((AlertDialog) editor.rulePref.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            }
            assertEquals(editor.getString(R.string.barcodekbd_data_modifier_rule_error), ShadowToast.getTextOfLatestToast());
        }, Activity.RESULT_OK);
        // The stored item is looked up by package, the key the keyboard uses too.
        DataModifierItem item = (DataModifierItem) CameraConfiguration.getInstance().getDataModifierList().itemsByKey.get(STOCK);
        assertEquals("Stock", item.title);
        assertEquals(KeyboardMode.Numeric, item.charSet);
        assertEquals("<${INPUT}>", item.activationKey.input);
        // in that app the keyboard shows its numeric layout and types a scan with the rule
        CameraKeyboard keyboard = Robolectric.buildService(CameraKeyboard.class).create().get();
        // The field SettingsPathsTest.field gives for STOCK is where the scanned text lands.
        EditText field = SettingsPathsTest.field(keyboard, STOCK);
        // Type 9 is the one CameraKeyboardTest expects with the Numeric modifier.
        assertEquals(9, keyboard.getKeyboardType());
        // A scan of "4006" is sent as a local broadcast from the SCANWRAPPER device; the rule
        // replaces ${INPUT} with the data, so "<${INPUT}>" types "<4006>".
        LocalBroadcastManager.getInstance(keyboard).sendBroadcast(new Intent(BarcodeIntentFilter.ACTION_BARCODE_SCANNED)
                .putExtra(BarcodeIntentFilter.EXTRA_SCAN_DATA, new TextScanData("4006", null))
                .putExtra(BarcodeIntentFilter.EXTRA_DEVICE_TYPE, ScanTarget.SCANWRAPPER));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("<4006>", field.getText().toString());

        ((DataModifierItemPreference) list.screen.findPreference("PKG:" + STOCK).getPreferenceManager()
                .findPreference("DM:" + list.dataModifiers.itemsByKey.get(STOCK).hashCode())).onClick();
        // The second edit changes only the layout, which must now be stored as Symbols.
        edit(list, editor -> editor.layoutPref.setValue("Symbols"), Activity.RESULT_OK);
        item = (DataModifierItem) CameraConfiguration.getInstance().getDataModifierList().itemsByKey.get(STOCK);
        assertEquals(KeyboardMode.Symbols, item.charSet);

        // The modifier clicked just before is held as list.selected; clicking it again opens its
        // editor, and the result 1 given back deletes it.
        list.selected.onClick();
        edit(list, editor -> { }, 1);
        assertNull(CameraConfiguration.getInstance().getDataModifierList().itemsByKey.get(STOCK));
    }

    @Test
    public void keyReplacementTurnsAKeyIntoTheScanKey() {
        // The controller is kept so the screen can be paused and resumed between steps.
        ActivityController<KeyReplacementPreferencesActivity> screen =
                Robolectric.buildActivity(KeyReplacementPreferencesActivity.class,
                        SettingsPathsTest.fromSettings(PreferencesFilterKeyboard.PREF_SCAN_KEY_REPLACES_KEY)).setup();
        KeyReplacementPreferencesActivity activity = screen.get();
        // The add dialog sets the key "q" with the replace option.
        activity.addButton.performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_key_replacement_edKeys)).setText("q");
        ((RadioButton) add.findViewById(R.id.dialog_key_replacement_rbReplaceKey)).setChecked(true);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // pause() runs before reading; a ScanController on a new keyboard then treats Q as a scan
        // key.
        screen.pause();
        ScanController scan = new ScanController(Robolectric.buildService(CameraKeyboard.class).create().get());
        assertTrue(scan.isScanKey(KeyEvent.KEYCODE_Q));

        // The edit dialog for row 0 switches the option; Q stops being a scan key but stays in the
        // replace list as "q".
        screen.resume();
        shadowOf(activity.getListView()).performItemClick(0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) edit.findViewById(R.id.dialog_key_replacement_rbAddToContext)).setChecked(true);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.pause();
        assertFalse(scan.isScanKey(KeyEvent.KEYCODE_Q));
        assertEquals("q", KeyboardConfiguration.getInstance().getScanKeyReplaceListAsString());

        // Deleting asks for confirmation, and only after it is confirmed is the replace list
        // empty.
        screen.resume();
        shadowOf(activity.getListView()).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_key_replacement_btDelete).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        screen.pause();
        assertEquals("", KeyboardConfiguration.getInstance().getScanKeyReplaceListAsString());
    }

    @Test
    public void textShortcutsAddedEditedAndDeletedAreWhatTheKeyboardReads() {
        // a long click on the keyboard's shortcut button opens the list
        CameraKeyboard keyboard = Robolectric.buildService(CameraKeyboard.class).create().get();
        EditText field = SettingsPathsTest.field(keyboard, "com.example.notes");
        // A long click on the shortcut button starts the shortcut list screen, read from the
        // keyboard's started activities.
        keyboard.onTextShortcutButtonLongClicked();
        ActivityController<TextShortcutListActivity> screen = Robolectric.buildActivity(TextShortcutListActivity.class,
                shadowOf(keyboard).getNextStartedActivity()).setup();
        TextShortcutListActivity activity = screen.get();
        activity.findViewById(R.id.text_shortcut_add_button).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        // Title and text are typed into fields the screen holds, while the add dialog is open.
        activity.titleInput.setText("Greeting");
        // a text whose command is not closed is refused, the dialog stays
        activity.textInput.setText("Kind regards${TAB");
        // The rejected text shows the unclosed-command toast and leaves the dialog open for the
        // next try.
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.barcodekbd_data_modifier_rule_error_no_command_end), ShadowToast.getTextOfLatestToast());
        // The list still holds the one entry it had before, so nothing was added.
        assertEquals(1, activity.shortcuts.size());
        activity.textInput.setText("Kind regards");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.pause();
        ArrayList<ShortcutEntry> stored = CameraConfiguration.getInstance().getQuickTexts();
        // The new entry is last, at index size minus one, and the steps below use that index.
        int added = stored.size() - 1;
        assertEquals("Kind regards", stored.get(added).text);
        assertEquals("Greeting", stored.get(added).name);

        screen.resume();
        // Rows are built from the adapter at the new index, so the edit button acts on the added
        // entry.
        View row = activity.adapter.getView(added, null, activity.getListView());
        row.findViewById(R.id.text_shortcut_list_item_edit).performClick();
        activity.textInput.setText("Best wishes");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // made the standard one, which the keyboard's shortcut button types
        row = activity.adapter.getView(added, null, activity.getListView());
        // Ticking the row's checkbox makes this entry the standard text.
        row.findViewById(R.id.text_shortcut_list_item_standard_text_checkbox).performClick();
        screen.pause();
        assertEquals("Best wishes", ((ShortcutEntry) CameraConfiguration.getInstance().getQuickTexts().get(added)).text);
        // With KEY_SHOW_TEXT_SHORTCUT_DIALOG off, the button types the standard text without
        // showing a dialog first.
        CameraConfiguration.getInstance().preferences.putBoolean2(BarcodeKbdPreference.KEY_SHOW_TEXT_SHORTCUT_DIALOG, false);
        keyboard.onTextShortcutButtonClicked();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Best wishes", field.getText().toString());

        screen.resume();
        row = activity.adapter.getView(added, null, activity.getListView());
        // Deleting asks for confirmation; once it is given, the stored size is back to what it was
        // before the add.
        row.findViewById(R.id.text_shortcut_list_item_delete).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        screen.pause();
        assertEquals(added, CameraConfiguration.getInstance().getQuickTexts().size());
    }

    /** The activities answering the action are queried on a thread of their own. */
    private static void waitForActivityList() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds in all, until the model reports
        // finished, then runs the main looper so the results reach the list. The wait ends without
        // failing; later assertions catch a list that never finished.
        for (int wait = 0; wait < 100 && !AppListLoader.instance.model.finished; wait++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void externalActionChosenOnBothPagesDrivesTheActionKey() throws Exception {
        // An exported activity of com.example.scanner registered for the action com.example.SCAN,
        // so a query for that action finds it.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.example.scanner";
        scanner.activityInfo.name = "com.example.scanner.ScanActivity";
        scanner.activityInfo.exported = true;
        scanner.activityInfo.applicationInfo = new ApplicationInfo();
        scanner.activityInfo.applicationInfo.packageName = "com.example.scanner";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.example.SCAN"), scanner);

        Activity activity = Robolectric.buildActivity(ExternalActionActivity.class,
                SettingsPathsTest.fromSettings(PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION)).setup().get();
        ((RadioButton) activity.findViewById(com.android.inputmethod.latin.R.id.external_action_rbEnterAction)).setChecked(true);
        ((EditText) activity.findViewById(com.android.inputmethod.latin.R.id.external_action_edActionStr)).setText("com.example.SCAN");
        // The first page takes the action string; OkNext starts the query and moves to the list of
        // matching activities.
        activity.findViewById(com.android.inputmethod.latin.R.id.external_action_btOkNext).performClick();
        waitForActivityList();
        ListView apps = activity.findViewById(com.android.inputmethod.latin.R.id.external_action_lvApps);
        // Row 0 is the only match, the activity registered above.
        shadowOf(apps).performItemClick(0);
        activity.findViewById(com.android.inputmethod.latin.R.id.external_action_btOk).performClick();
        waitForActivityList();

        KeyboardConfiguration config = KeyboardConfiguration.getInstance();
        // The stored choice is the custom action type, the action string and the chosen package.
        assertEquals(KeyboardConfiguration.ActionType.CUSTOM, config.getExternalActionType());
        assertEquals("com.example.SCAN", config.getExternalActionString());
        assertEquals("com.example.scanner", config.getExternalActionComponentSelected().packageName);

        CameraKeyboard keyboard = Robolectric.buildService(CameraKeyboard.class).create().get();
        // Code -16 makes the keyboard start ScanDeviceWrapperActivity with EXTERNAL_ACTION as its
        // DEVICE extra.
        keyboard.onCodeInput(-16, -1, -1, false);
        ShadowLooper.idleMainLooper();
        Intent scan = shadowOf(keyboard).getNextStartedActivity();
        assertEquals(ScanDeviceWrapperActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(ScanTarget.EXTERNAL_ACTION, scan.getSerializableExtra("DEVICE"));
        // after the demo countdown, the scan screen starts the chosen app with the chosen action
        ScanDeviceWrapperActivity wrapper = Robolectric.buildActivity(ScanDeviceWrapperActivity.class, scan).setup().get();
        wrapper.onWindowFocusChanged(true);
        Button next = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        // Polls up to 100 times at 100 ms, running the main looper each time, until the dialog's
        // positive button is enabled.
        for (int wait = 0; wait < 100 && !next.isEnabled(); wait++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        next.performClick();
        ShadowLooper.idleMainLooper();
        // The started Intent carries the chosen action and names the chosen package.
        Intent external = shadowOf(wrapper).getNextStartedActivity();
        assertEquals("com.example.SCAN", external.getAction());
        assertEquals("com.example.scanner", external.getComponent().getPackageName());
        // with the chosen app gone, the scan screen falls back to the default scanner
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeResolveInfosForIntent(new Intent("com.example.SCAN"), "com.example.scanner");
        // With checkActivities on, Robolectric's startActivity fails for an Intent nothing
        // resolves; once the registration is gone, onScannerAvailable starts CaptureActivityV2
        // instead. It is turned off again so later starts are not checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        wrapper.onScannerAvailable();
        assertEquals(CaptureActivityV2.class.getName(), shadowOf(wrapper).getNextStartedActivity().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // back to "no action": the screen opens on the stored choice and the key no longer starts it
        activity = Robolectric.buildActivity(ExternalActionActivity.class,
                SettingsPathsTest.fromSettings(PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION)).setup().get();
        // A reopened screen shows the stored choice, the action option.
        assertTrue(((RadioButton) activity.findViewById(com.android.inputmethod.latin.R.id.external_action_rbEnterAction)).isChecked());
        ((RadioButton) activity.findViewById(com.android.inputmethod.latin.R.id.external_action_rbNoAction)).setChecked(true);
        // Choosing no action and pressing OkNext disables the external action, so code -16 starts
        // nothing.
        activity.findViewById(com.android.inputmethod.latin.R.id.external_action_btOkNext).performClick();
        assertFalse(config.isExternalActionEnabled());
        keyboard.onCodeInput(-16, -1, -1, false);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(keyboard).getNextStartedActivity());

        // a query for an earlier action that ends after a new one leaves the new list alone
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.example.SCAN"), scanner);
        // A new action with no matching activity; waiting lets its query finish with an empty
        // list.
        config.setExternalActionString("com.example.OTHER");
        waitForActivityList();
        // A query for the older action started afterwards must not put its match into the model,
        // which stays empty.
        ActivityQueryTask.newInstance(ActivityQueryTask.class, keyboard, AppListLoader.instance.model)
                .start("com.example.SCAN", true);
        assertTrue(AppListLoader.instance.model.items.isEmpty());
    }
}

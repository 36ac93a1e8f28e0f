/*
 * Tests the scan path end to end with Robolectric: a real EditText takes input from a
 * CameraKeyboard service, a scan is started from the keyboard, and the scanned text must land in
 * the field. The start helper wires the keyboard to the field and must run first. scanScreen then
 * opens the ScanDeviceWrapperActivity the keyboard launched and waits out its demo countdown.
 * cameraReturns then hands the camera screen's result back to the wrapper. The fields field,
 * wrapper and request carry state between these helpers, so each test calls them in that order;
 * the last two tests use other entry points.
 */
package app.password.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ScanSerialManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.GpioManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.datamodifier.DataModifierItem;
import app.scan.data.TextScanData;
import app.scanner.hardware.ScannerFactory;
import app.sendpolicy.BarcodeKbdPreference;

import com.android.inputmethod.milerio.preferences.KeyReplace;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.ReplacementType;
import com.google.zxing.BarcodeFormat;
import com.milerio.android.barcodekbd.CameraKeyboard;
import com.milerio.android.barcodekbd.activity.DemoJammerActivity;
import com.milerio.android.barcodekbd.activity.ScanDeviceWrapperActivity;
import com.milerio.android.zxing.activity.CaptureActivityV2;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A scan from the keyboard's scan key (or the hardware trigger) to the text typed into the field. */
@RunWith(RobolectricTestRunner.class)
public class ScanFlowTest {

    /**
     * A 13-digit code, sent as EAN_13 in the batch test; each test checks that exactly this text
     * ends up in the field.
     */
    private static final String CODE = "4006381333931";

    /**
     * The input field built by start; every assertion on typed text reads it.
     */
    private EditText field;
    /**
     * Set by scanScreen and used by cameraReturns, so cameraReturns must follow scanScreen.
     */
    private ScanDeviceWrapperActivity wrapper;
    /**
     * The for-result request that the wrapper made to the camera screen; cameraReturns answers
     * this intent.
     */
    private ShadowActivity.IntentForResult request;

    /**
     * Builds a plain activity whose only content is the field, binds a freshly created keyboard
     * service to the field's input connection, and returns the keyboard with its input view
     * started.
     */
    private CameraKeyboard start(String packageName) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        field = new EditText(activity);
        screen.addView(field);
        activity.setContentView(screen);
        CameraKeyboard keyboard = Robolectric.buildService(CameraKeyboard.class).create().get();
        EditorInfo info = new EditorInfo();
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        // Set only after startInput and before onStartInput, so onStartInput sees it; the rule
        // test relies on this name matching the one passed to addRule.
        info.packageName = packageName;
        keyboard.onStartInput(info, false);
        // the keyboard view on screen under the field: its window token carries the keyboard's dialogs
        screen.addView(keyboard.onCreateInputView());
        keyboard.onStartInputView(info, true);
        // Runs posted work so the keyboard has settled before a test sends key codes or
        // broadcasts.
        ShadowLooper.idleMainLooper();
        return keyboard;
    }

    /**
     * Registers an active data-modifier rule for one package in the shared CameraConfiguration
     * singleton, so it affects later keyboards started for that package.
     */
    private static void addRule(String packageName, String rule) {
        DataModifierItem item = new DataModifierItem("Stock", packageName, true);
        item.activate(rule);
        CameraConfiguration.getInstance().getDataModifierList().addItem(item);
    }

    /** Runs the demo countdown of a started screen and presses "continue". */
    private static void countdownThenContinue(Activity screen, Runnable beforeContinue) throws InterruptedException {
        // Gaining window focus is what shows the countdown dialog, so the dialog is looked up
        // right after.
        screen.onWindowFocusChanged(true);
        AlertDialog countdown = (AlertDialog) ShadowDialog.getLatestDialog();
        Button next = countdown.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(next.isEnabled());
        beforeContinue.run();
        // The countdown runs on real time, so the loop sleeps and drains the main looper up to 100
        // times of 100 ms, about 10 s, before pressing the button anyway.
        for (int i = 0; i < 100 && !next.isEnabled(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        next.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the scan screen the keyboard started; it asks the app's ZXing camera screen for a scan. */
    private void scanScreen(CameraKeyboard keyboard) throws InterruptedException {
        // getNextStartedActivity consumes the intent, so each scan start can be read only once.
        Intent intent = shadowOf(keyboard).getNextStartedActivity();
        assertEquals(ScanDeviceWrapperActivity.class.getName(), intent.getComponent().getClassName());
        wrapper = Robolectric.buildActivity(ScanDeviceWrapperActivity.class, intent).setup().get();
        // Cleared so that the check made before "continue" sees only requests made during the
        // countdown.
        shadowOf(wrapper).clearNextStartedActivities();
        // demo build: no scan before the countdown has run and "continue" is pressed
        countdownThenContinue(wrapper, () -> assertNull(shadowOf(wrapper).getNextStartedActivityForResult()));
        // After "continue", the wrapper's first for-result request must go to CaptureActivityV2.
        request = shadowOf(wrapper).getNextStartedActivityForResult();
        assertEquals(CaptureActivityV2.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(wrapper).clearNextStartedActivities();
    }

    /** The camera screen's answer, as the system hands it back to the scan screen. */
    private void cameraReturns(int resultCode, Intent reply) {
        // Replays the result as if CaptureActivityV2 had finished; the 300 ms idle lets delayed
        // typing and dialogs run.
        shadowOf(wrapper).receiveResult(request.intent, resultCode, reply);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void batchModeStartsTheNextScanAfterItsPause() throws Exception {
        // Batch mode with a 500 ms pause: after one code is typed, the keyboard itself starts the
        // next scan.
        CameraConfiguration.getInstance().preferences.putBoolean2(BarcodeKbdPreference.KEY_ZXING_BATCH_ENABLED, true);
        CameraConfiguration.getInstance().preferences.putObject(BarcodeKbdPreference.KEY_ZXING_BATCH_PAUSE, 500);
        CameraKeyboard keyboard = start("com.example.notes");
        // This key code makes the keyboard start the scan screen, which scanScreen asserts.
        keyboard.onCodeInput(-15, 0, 0, false);
        ShadowLooper.idleMainLooper();
        scanScreen(keyboard);
        cameraReturns(Activity.RESULT_OK, new Intent().putExtra("com.milerio.android.zxing.SCAN_RESULT", CODE)
                .putExtra("com.milerio.android.zxing.SCAN_FORMAT", BarcodeFormat.EAN_13));
        assertEquals(CODE, field.getText().toString());
        // Right after the result no new scan has started; it appears only once the looper has
        // advanced the full 500 ms pause.
        assertNull(shadowOf(keyboard).getNextStartedActivity());
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(keyboard).getNextStartedActivity();
        assertEquals(ScanDeviceWrapperActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void ruleWithDelayAndKeyTypesInOrder() {
        // With this rule the code is wrapped in brackets, followed by a 150 ms wait and key code
        // 29, which the assertion expects as "a": "[" + CODE + "a]".
        addRule("com.example.stock", "[${I}${WAIT150}${KEY29}]");
        CameraKeyboard keyboard = start("com.example.stock");
        Intent scanned = new Intent(BarcodeIntentFilter.ACTION_BARCODE_SCANNED);
        scanned.putExtra(BarcodeIntentFilter.EXTRA_SCAN_DATA, new TextScanData(CODE, null));
        scanned.putExtra(BarcodeIntentFilter.EXTRA_DEVICE_TYPE, ScanTarget.SCANWRAPPER);
        // Sends the same local broadcast a finished scan sends, skipping the wrapper, so only the
        // rule handling is exercised.
        LocalBroadcastManager.getInstance(keyboard).sendBroadcast(scanned);
        long before = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("[" + CODE + "a]", field.getText().toString());
        // The 300 ms idle covers the 150 ms wait; the elapsed-time check shows the wait really
        // took place.
        assertTrue(System.currentTimeMillis() - before >= 150);
    }

    @Test
    public void cancelledScanTypesNothingAndShowsTheNotice() throws Exception {
        CameraKeyboard keyboard = start("com.example.notes");
        keyboard.onCodeInput(-15, 0, 0, false);
        ShadowLooper.idleMainLooper();
        scanScreen(keyboard);
        // A cancelled result with no data must type nothing and show the cancel notice instead.
        cameraReturns(Activity.RESULT_CANCELED, null);
        assertEquals("", field.getText().toString());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(keyboard.getString(com.milerio.android.barcodekbd.demo.R.string.barcodekbd_dialog_text_autoscan_canceled),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the notice clears the pending request, so a later scan can start.
        assertFalse(keyboard.scanController.pendingRequest);
    }

    @Test
    public void hardwareSerialDataIsTypedIntoTheField() throws Exception {
        CameraKeyboard keyboard = start("com.example.notes");
        final ScanSerialManager serial = new ScanSerialManager();
        final GpioManager gpio = new GpioManager();
        // Returns the test's serial and GPIO managers for the "scan_serial" and "gpio" service
        // names, and the real service for every other name, so the factory builds its device on
        // objects the test can drive.
        Context device = new ContextWrapper(keyboard) {
            @Override
            public Object getSystemService(String name) {
                return "scan_serial".equals(name) ? serial : "gpio".equals(name) ? gpio : super.getSystemService(name);
            }
        };
        keyboard.scanController.device = ScannerFactory.create(device, "ARBOR GLADIUS");
        ArrayList<KeyReplace> keys = new ArrayList<>();
        // Marks Q as a replaced scan key, so pressing it triggers a scan instead of typing q;
        // onKeyDown returning true shows the key was consumed.
        keys.add(new KeyReplace("q", ReplacementType.Replace));
        KeyboardConfiguration.getInstance().setScanKeyReplaceList(keys);

        long now = android.os.SystemClock.uptimeMillis();
        KeyEvent press = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q, 0);
        assertTrue(keyboard.onKeyDown(KeyEvent.KEYCODE_Q, press));
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(keyboard).getNextStartedActivity();
        assertEquals(DemoJammerActivity.class.getName(), intent.getComponent().getClassName());
        DemoJammerActivity jammer = Robolectric.buildActivity(DemoJammerActivity.class, intent).setup().get();
        // The scan port must stay off until "continue" is pressed and be on afterwards.
        countdownThenContinue(jammer, () -> assertFalse(gpio.scanPort.scanning));
        assertTrue(gpio.scanPort.scanning);

        // The trailing "\r\n" ends the reading; the field receives only the code, and the port is
        // switched off.
        serial.readSerialData(CODE + "\r\n");
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(CODE, field.getText().toString());
        assertFalse(gpio.scanPort.scanning);
        // the next trigger waits for the configured block time
        assertTrue(keyboard.scanController.scanBlockedUntil > android.os.SystemClock.uptimeMillis());
        // the key still held after that time repeats, and starts no second scan
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // A repeat event (repeat count 1) of the held key is still consumed but starts no
        // activity, so holding the trigger gives one scan only.
        assertTrue(keyboard.onKeyDown(KeyEvent.KEYCODE_Q, KeyEvent.changeTimeRepeat(press, android.os.SystemClock.uptimeMillis(), 1)));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(keyboard).getNextStartedActivity());
    }
}

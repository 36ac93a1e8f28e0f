/*
 * End-to-end Robolectric tests that drive the keyboard input method service from its scan key to
 * the text landing in another app's field. Each test first enables a scanner through the settings
 * screens, then calls startKeyboard, presses the scan key, opens the wrapper activity the keyboard
 * starts and waits out its demo countdown. It then runs the scanner screen the wrapper asks for,
 * with a simulated camera, text or NFC result, and returns that screen's result to the wrapper.
 * The order matters: settings come before startKeyboard, which sets field and keyboard for every
 * later helper, and the rule registered in setUp wraps every result in angle brackets.
 */
package com.milerio.android.barcodekbd;

import testsupport.PlayServicesInstalled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.EditText;

import app.datamodifier.DataModifierItem;
import app.password.setup.CameraConfiguration;
import app.nfc.service.NfcServiceManager;
import app.ocr.result.OcrResultHandler;
import app.ocr.result.ScanSession;
import app.scan.ui.ProgressTaskDialog;
import app.sendpolicy.BarcodeKbdPreference;

import androidx.camera.lifecycle.LifecycleCamera;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.zxing.BarcodeFormat;
import com.google.mlkit.vision.text.Text;
import com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.android.barcodekbd.activity.EngineSelectionActivity;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitocrscanner.view.SelectionView;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivityTest;
import com.milerio.android.nfcscanner.activity.NFCReaderActivity;
import com.milerio.android.nfcscanner.service.NFCService;

import com.milerio.android.barcodekbd.activity.ScanDeviceWrapperActivity;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.zxing.activity.CaptureActivityV2;
import com.milerio.zxing.client.android.activity.CameraScannerInternalExtendedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import com.milerio.android.zxing.activity.CaptureActivityV2Test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import scanner.barcode.camera.FrameMetadata;
import scanner.barcode.ui.DetectionSuccessListener;
import scanner.barcode.ui.FrameProcessor;

/** Each scanner from the keyboard's scan key (-15) to the text in the field, through the app's data-modifier rule. */
@RunWith(RobolectricTestRunner.class)
public class ScanPathsTest {

    /**
     * Package name the data-modifier rule targets; startKeyboard reports it as the editor's
     * package, so the keyboard applies the rule to results for this field.
     */
    private static final String APP = "com.example.stock";
    /**
     * Set by startKeyboard; the tests assert on this field's text after the scan result has passed
     * through the keyboard.
     */
    private EditText field;
    private CameraKeyboard keyboard;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The rule must activate, or no test can expect a modified result. With pattern
        // "<${INPUT}>", a scan of ABC-123 should reach the field as <ABC-123>.
        DataModifierItem rule = new DataModifierItem("Stock", APP, true);
        assertTrue(rule.activate("<${INPUT}>"));
        // Registered in the shared CameraConfiguration singleton, the list from which the keyboard
        // takes its data-modifier rules.
        CameraConfiguration.getInstance().getDataModifierList().addItem(rule);
    }

    /** The keyboard service on a text field of another app, as the system starts it. */
    private void startKeyboard() {
        // A plain activity only hosts the EditText, so the field can create a real input
        // connection for the keyboard.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        activity.setContentView(field);
        keyboard = Robolectric.buildService(CameraKeyboard.class).create().get();
        EditorInfo info = new EditorInfo();
        InputMethod ime = (InputMethod) keyboard.onCreateInputMethodInterface();
        // Binds the field's input connection before onStartInput, so committed text goes into
        // field.
        ime.startInput(field.onCreateInputConnection(info), info);
        // Set before keyboard.onStartInput, so the keyboard is started with the package the rule
        // names.
        info.packageName = APP;
        keyboard.onStartInput(info, false);
        keyboard.setInputView(keyboard.onCreateInputView());
        keyboard.onStartInputView(info, false);
        // the system's part: the keyboard window gets its token and is shown
        ReflectionHelpers.callInstanceMethod(keyboard.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        keyboard.getWindow().show();
        keyboard.onWindowShown();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for the first Button whose tag is an Integer equal to code. A tag of
     * another type, such as the String "-15", never matches; returns null when no view matches.
     */
    private static Button key(View view, int code) {
        if (view instanceof Button && Integer.valueOf(code).equals(view.getTag())) {
            return (Button) view;
        }
        // The instanceof test in the loop condition makes leaf views end the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = key(((ViewGroup) view).getChildAt(i), code);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the scan key; returns the scan wrapper the keyboard starts. */
    private Intent scanKey() {
        // keyboard.getWindow() is the keyboard's dialog and its getWindow() the platform window,
        // whose decor view holds the keyboard layout.
        key(keyboard.getWindow().getWindow().getDecorView(), -15).performClick();
        ShadowLooper.idleMainLooper();
        // Null when the press started no wrapper, for example when it opened a chooser or the
        // engine selection instead.
        return started(ScanDeviceWrapperActivity.class);
    }

    /** Presses the scan key with several scanners enabled and picks one in the chooser dialog. */
    private Intent scanKeyAndChoose(int position) {
        // With two scanners enabled, the scan key shows a chooser dialog instead of starting the
        // wrapper, so no wrapper intent may exist yet.
        assertNull(scanKey());
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount()); // the camera scanner and the one enabled in the settings
        // The tests pass position 1 to pick the scanner they enabled in the settings.
        shadowOf(chooser.getListView()).performItemClick(position);
        ShadowLooper.idleMainLooper();
        return started(ScanDeviceWrapperActivity.class);
    }

    /** Taps these entries of the keyboard's scanner settings, as the user does. */
    private static void settings(String... keys) {
        // Opens the keyboard's settings screen the way SettingsPathsTest does.
        CameraKeyboardPreferences screen = SettingsPathsTest.settings();
        for (String key : keys) {
            // Preference.performClick(PreferenceScreen) is a hidden method, so it is called by
            // reflection to act like a tap on the entry.
            ReflectionHelpers.callInstanceMethod(screen.findPreference(key), "performClick",
                    ClassParameter.from(PreferenceScreen.class, screen.getPreferenceScreen()));
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next screen of this class the app started (the permission prompt may come between). */
    private static Intent started(Class<?> screen) {
        Intent intent;
        // Drains the application's queue of started activities and discards intents for other
        // classes, so they are gone for later calls. Returns null once the queue is empty.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** The request the wrapper made of the scanner screen of this class. */
    private static ShadowActivity.IntentForResult request(Activity wrapper, Class<?> screen) {
        ShadowActivity.IntentForResult request;
        do {
            // Like started, but reads the wrapper's startActivityForResult queue, and fails with
            // the screen's simple name as message when no matching request exists.
            request = shadowOf(wrapper).getNextStartedActivityForResult();
        } while (request != null && !screen.getName().equals(request.intent.getComponent().getClassName()));
        assertNotNull(screen.getSimpleName(), request);
        return request;
    }

    /** Opens the scan wrapper the keyboard started and waits out the demo countdown, then continues. */
    private static ScanDeviceWrapperActivity wrapperAfterDemo(Intent intent) throws InterruptedException {
        assertEquals(ScanDeviceWrapperActivity.class.getName(), intent.getComponent().getClassName());
        ScanDeviceWrapperActivity wrapper = Robolectric.buildActivity(ScanDeviceWrapperActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        // The countdown must still be running when the wrapper opens; continueAfter then ends it.
        assertFalse(wrapper.demoFinished);
        continueAfter(wrapper.progressDialog);
        return wrapper;
    }

    /** Waits for the demo countdown to end and presses its continue button. */
    private static void continueAfter(ProgressTaskDialog countdown) throws InterruptedException {
        assertTrue(countdown.isShowing());
        Button ok = countdown.getButton(DialogInterface.BUTTON_POSITIVE);
        // Polls in real time, at most 200 × 50 ms = 10 s, idling the main looper each round so the
        // countdown's updates can enable the button.
        for (int i = 0; i < 200 && !ok.isEnabled(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ok.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The wrapper gets the scanner screen's answer, as the system hands it back. */
    private void answer(ScanDeviceWrapperActivity wrapper, ShadowActivity.IntentForResult request, Activity screen) {
        // Hands back the scanner screen's own result code and result intent, passed through
        // CaptureActivityV2Test.parcelled, as the result of the original request.
        shadowOf(wrapper).receiveResult(request.intent, shadowOf(screen).getResultCode(), CaptureActivityV2Test.parcelled(shadowOf(screen).getResultIntent()));
        // Advances the main looper by 200 ms so work the wrapper and keyboard post with delays
        // after the result also runs.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void zxingCameraWithItsSettingsAfterTheDemoCountdown() throws Exception {
        // One back-facing camera at id 0, so the ZXing capture screen finds a camera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // main settings > ZXing settings: invert scan on, EAN-13 the only 1D code
        CameraScannerInternalExtendedPreferences zxing = SettingsPathsTest.scannerSettings("BARCODE", "zxing",
                CameraScannerInternalExtendedPreferences.class);
        Preference invert = zxing.findPreference("ZXING_INVERT_SCAN");
        // The invert entry must be enabled for the tap to change the setting.
        assertTrue(invert.isEnabled());
        invert.performClick(zxing.getPreferenceScreen());
        zxing.findPreference("ZXING_BARCODE_1D_LIST").performClick(zxing.getPreferenceScreen());
        AlertDialog codes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Looks up the position of EAN_13 in the same entries array the dialog lists, so the test
        // survives reordering of that array.
        shadowOf(codes.getListView()).performItemClick(Arrays.asList(zxing.getResources()
                .getStringArray(R.array.zxing_preferences_barcode_1d_entries)).indexOf("EAN_13"));
        codes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        startKeyboard();
        ScanDeviceWrapperActivity wrapper = wrapperAfterDemo(scanKey());
        ShadowActivity.IntentForResult request = request(wrapper, CaptureActivityV2.class);
        // The wrapper passes the selected formats to the capture screen in this extra; a list
        // holding only EAN_13 shows the setting reached the request.
        assertEquals(Arrays.asList(BarcodeFormat.EAN_13), request.intent.getSerializableExtra("com.milerio.android.zxing.BARCODE_FORMATS"));
        // the key the camera reads to invert its colours
        assertTrue(PreferenceManager.getDefaultSharedPreferences(wrapper).getBoolean("preferences_invert_scan", false));

        // The capture screen is built from the request intent the wrapper made, passed through
        // parcelled as well.
        ActivityController<CaptureActivityV2> controller = Robolectric.buildActivity(CaptureActivityV2.class, CaptureActivityV2Test.parcelled(request.intent)).setup();
        CaptureActivityV2 capture = controller.get();
        CaptureActivityV2Test.scanCode(capture, BarcodeFormat.EAN_13, "4006381333931");
        answer(wrapper, request, capture);
        // The controller is torn down only after the result has been handed back.
        controller.pause().stop().destroy();
        // The decoded 4006381333931 reaches the field wrapped by the rule as <4006381333931>.
        assertEquals("<4006381333931>", field.getText().toString());
    }

    @Test
    public void externalScanAppChosenInTheChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo scanApp = new ResolveInfo();
        scanApp.activityInfo = new ActivityInfo();
        scanApp.activityInfo.packageName = "com.example.scanapp";
        scanApp.activityInfo.name = "com.example.scanapp.ScanActivity";
        scanApp.activityInfo.exported = true;
        scanApp.activityInfo.applicationInfo = new ApplicationInfo();
        scanApp.activityInfo.applicationInfo.packageName = "com.example.scanapp";
        // Makes the package manager resolve the SCAN action to this exported activity of an
        // outside app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanApp);
        // as if installed before the app started: the app asks for SCAN apps once per process
        CameraConfiguration.getInstance().intentScannersRegistered = false;
        // Enables the external scanner, so the scan key offers a chooser with two entries.
        settings(BarcodeKbdPreference.KEY_EXTERNAL_SCANNER_ENABLED);
        startKeyboard();

        ScanDeviceWrapperActivity wrapper = wrapperAfterDemo(scanKeyAndChoose(1));
        // The first request for a result is the SCAN intent, aimed at the component the package
        // manager resolved.
        ShadowActivity.IntentForResult request = shadowOf(wrapper).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        assertEquals("com.example.scanapp.ScanActivity", request.intent.getComponent().getClassName());
        // The outside app answers in the SCAN_RESULT extra; ABC-123 should arrive as <ABC-123>.
        shadowOf(wrapper).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ABC-123"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("<ABC-123>", field.getText().toString());
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class)
    public void mlkitScreenChosenInTheEngineSelection() throws Exception {
        startKeyboard();
        // With no engine chosen yet, the first press starts no wrapper; the engine selection
        // screen is built instead.
        assertNull(scanKey());
        EngineSelectionActivity engines = Robolectric.buildActivity(EngineSelectionActivity.class,
                started(EngineSelectionActivity.class)).setup().get();
        // The ML Kit engine is found by its tag inside the engine list; OK saves the choice, so
        // the second scanKey below starts the wrapper.
        engines.findViewById(R.id.EngineSelectionActivity_llEngines).findViewWithTag("mlkitscanner").performClick();
        engines.findViewById(R.id.EngineSelectionActivity_btnOk).performClick();

        ScanDeviceWrapperActivity wrapper = wrapperAfterDemo(scanKey());
        ShadowActivity.IntentForResult request = request(wrapper, ScannerActivity.class);
        ScannerActivity screen = Robolectric.buildActivity(ScannerActivity.class, request.intent).setup().get();
        // the native detector's answer for a frame, handed to the screen's listener
        new DetectionSuccessListener(new FrameProcessor() {}, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                new FrameMetadata(8, 8, 0, 0), screen.views.overlay)
                .onSuccess(Arrays.asList(ScannerActivityTest.barcode("4006381333931", new Rect(0, 0, 10, 10))));
        // The detection above is expected to have set the screen's result, which answer then
        // delivers.
        answer(wrapper, request, screen);
        assertEquals("<4006381333931>", field.getText().toString());
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class)
    public void ocrScreenChosenInTheChooser() throws Exception {
        Robolectric.setupContentProvider(MlKitInitProvider.class); // Android starts ML Kit from the manifest's provider
        // A default CameraInfo at id 0 gives the OCR screen a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        settings(BarcodeKbdPreference.KEY_OCR_SCANNER_ENABLED);
        startKeyboard();

        // Position 1 in the chooser is the OCR scanner enabled in the settings.
        ScanDeviceWrapperActivity wrapper = wrapperAfterDemo(scanKeyAndChoose(1));
        ShadowActivity.IntentForResult request = request(wrapper, OCRScannerActivity.class);
        OCRScannerActivity screen = Robolectric.buildActivity(OCRScannerActivity.class, request.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The trigger press, followed by one preview frame, makes the screen capture a photo.
        screen.findViewById(R.id.ocr_btnTrigger).performClick();
        // The buffer holds 640 × 480 × 3 / 2 = 460800 bytes, the size of one YUV 4:2:0 frame at
        // 640×480, the layout of the default NV21 preview format.
        shadowOf(((LifecycleCamera) screen.camera).device).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        ShadowLooper.idleMainLooper();
        // The capture must be finished before the recognizer's answer can be handled.
        assertTrue(screen.viewModel.scanFinished);
        // the native recognizer's answer for the captured photo, handed to the screen's handler
        SelectionView view = screen.findViewById(R.id.ocr_selectionView);
        Rect box = new Rect(10, 20, 50, 40);
        // One element carrying the digits inside the box (10,20)-(50,40), nested in one line, one
        // block and one Text, the shape the recognizer returns.
        Text.Element word = new Text.Element("4006381333931", box, new ArrayList<>(), "und", null, 0f, 1f, new ArrayList<>());
        Text.Line line = new Text.Line("", box, new ArrayList<>(), "und", null, Arrays.asList(word), 0f, 1f);
        new OcrResultHandler(new ScanSession(screen, 0, screen.findViewById(R.id.ocr_progressBar)), view)
                .onSuccess(new Text("", Arrays.asList(new Text.TextBlock("", box, new ArrayList<>(), "und", null, Arrays.asList(line)))));
        // These two presses come after the recognized text is shown; the screen's result is read
        // only after them.
        screen.findViewById(R.id.ocr_btnAction2).performClick();
        screen.findViewById(R.id.ocr_btnTrigger).performClick();
        answer(wrapper, request, screen);
        assertEquals("<4006381333931>", field.getText().toString());
    }

    @Test
    public void nfcReaderChosenInTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device reports NFC as a feature, the hardware as present and the adapter as enabled,
        // so the reader screen can run.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        ServiceController<NFCService> service = Robolectric.buildService(NFCService.class).create();
        // Binding to NFCService's component returns the binder of this created service, which
        // stands in for the system's bindService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NFCService.class), service.get().onBind(null));
        // Taps both entries; with these settings the scan key starts the wrapper directly, with no
        // chooser, as wrapperAfterDemo asserts.
        settings(BarcodeKbdPreference.KEY_BARCODE_SCANNER_ENABLED, BarcodeKbdPreference.KEY_NFC_SCANNER_ENABLED);
        startKeyboard();

        ScanDeviceWrapperActivity wrapper = wrapperAfterDemo(scanKey());
        ShadowActivity.IntentForResult request = request(wrapper, NFCReaderActivity.class);
        ActivityController<NFCReaderActivity> reader = Robolectric.buildActivity(NFCReaderActivity.class, request.intent).setup();
        ShadowLooper.idleMainLooper();
        // Builds a tag through the hidden Tag.createMockTag: id bytes 04 11 22 33, one technology
        // NFC-A with an empty extras bundle, and service handle 0.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {0x04, 0x11, 0x22, 0x33}),
                ClassParameter.from(int[].class, new int[] {TagTechnology.NFC_A}),
                ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}), ClassParameter.from(long.class, 0L));
        // The tag arrives by onNewIntent between pause and resume, the same path Android uses to
        // dispatch a discovered tag to a resumed activity.
        reader.pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)).resume();
        // Waits in real time, at most 100 × 50 ms = 5 s, for the reader to finish after reading
        // the tag.
        for (int i = 0; i < 100 && !reader.get().isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        answer(wrapper, request, reader.get());
        service.destroy();
        // Static state of the NFC service manager is cleared so the next test starts without this
        // service or its listeners.
        NfcServiceManager.service = null;
        NfcServiceManager.handler.listeners.clear();
        // The tag id bytes 04 11 22 33 reach the field as the hex text 04112233, wrapped by the
        // rule.
        assertEquals("<04112233>", field.getText().toString());
    }
}

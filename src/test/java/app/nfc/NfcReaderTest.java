/*
 * Drives the NFC scanner through Robolectric: the settings screens, NFCReaderActivity reading a
 * tag by foreground dispatch, the plug-in's result handling, vibration, the NFC-off dialog, and
 * settings export and import. setUp reports NFC hardware present and enabled, clears the
 * NfcSettings singleton, creates NFCService and makes bindService reach its binder. tearDown
 * destroys the service and clears the static state of NfcServiceManager. tag builds a mock tag
 * with a fixed UID and one technology. read pumps the main looper until the reader finishes,
 * pressing Accept whenever it is shown and enabled.
 */
package app.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.license.ScanFormat;
import app.license.ScanResult;
import app.license.Scanner;
import app.license.ScannerRegistry;
import app.nfc.service.NfcServiceManager;
import app.password.setup.CameraConfiguration;
import app.preference.PropertiesCodec;
import app.preference.ValueType;
import app.scan.ui.ScanResultHandler;
import app.support.PropertyGroup;

import com.milerio.android.barcodekbd.SettingsPathsTest;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.nfcscanner.activity.NFCReaderActivity;
import com.milerio.android.nfcscanner.activity.NFCScannerNfcOthersSettingsActivity;
import com.milerio.android.nfcscanner.activity.NFCScannerNfcVSettingsActivity;
import com.milerio.android.nfcscanner.activity.NFCScannerSettingsActivity;
import com.milerio.android.nfcscanner.service.NFCService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcReaderTest.ShadowNfcV.class)
public class NfcReaderTest {

    /** Stands in for the radio of an ISO 15693 tag with 4-byte blocks: answers read single block. */
    @Implements(NfcV.class)
    public static class ShadowNfcV extends ShadowBasicTagTechnology {
        /**
         * 16 bytes make four 4-byte blocks, and block n is bytes 4n to 4n+3.
         */
        static final byte[] MEMORY = "ABCDEFGHIJKLMNOP".getBytes();

        @Implementation
        protected byte[] transceive(byte[] command) {
            byte[] answer = new byte[5];
            System.arraycopy(MEMORY, 4 * command[2], answer, 1, 4);
            return answer;
        }
    }

    /**
     * The tests expect this id as hex 04112233, or 33221104 when reversed.
     */
    static final byte[] UID = {0x04, 0x11, 0x22, 0x33};

    Application app;
    ServiceController<NFCService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // Cleared so that settings changed by one test are read afresh in the next.
        NfcSettings.instance = null;
        service = Robolectric.buildService(NFCService.class).create();
        // bindService for NFCService then connects to the binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NFCService.class),
                service.get().onBind(null));
    }

    @After
    public void tearDown() {
        service.destroy();
        NfcServiceManager.service = null;
        NfcServiceManager.handler.listeners.clear();
    }

    static Tag tag(int tech) {
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, UID), ClassParameter.from(int[].class, new int[]{tech}),
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}), ClassParameter.from(long.class, 0L));
    }

    /** Starts the reader, presents the tag by foreground dispatch and waits for the activity result. */
    static Intent read(Intent launch, Tag tag) throws InterruptedException {
        // setup runs create, start and resume, and the looper is drained so that start-up posts
        // run before the tag arrives.
        ActivityController<NFCReaderActivity> reader = Robolectric.buildActivity(NFCReaderActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing, delivering the tag as a new intent and resuming matches how foreground dispatch
        // hands a tag to a resumed activity.
        reader.pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)).resume();
        // Polls at most 200 times at 50 ms, about 10 s in all; the sleep gives work on other
        // threads time to post back, and each pass drains the main looper to run it.
        for (int i = 0; i < 200 && !reader.get().isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Button accept = reader.get().findViewById(R.id.btnAccept);
            if (accept.getVisibility() == View.VISIBLE && accept.isEnabled()) {
                accept.performClick();
            }
        }
        // Getting here unfinished means the read did not complete within the wait.
        assertTrue(reader.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader.get()).getResultCode());
        return shadowOf(reader.get()).getResultIntent();
    }

    static <T extends Preference> T preference(FragmentActivity screen, String key) {
        // Each settings screen holds its PreferenceFragmentCompat as its first fragment.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager().getFragments().get(0);
        return fragment.findPreference(key);
    }

    @Test
    public void nfcVTagReadForThePluginComesBackAsScanResult() throws Exception {
        Activity root = SettingsPathsTest.scannerSettings("NFC", "nfcscanner", NFCScannerSettingsActivity.class);
        preference((FragmentActivity) root, "nfcscanner_nfc_v_preferences").performClick();
        FragmentActivity screen = SettingsPathsTest.open(root, NFCScannerNfcVSettingsActivity.class);
        EditTextPreference start = preference(screen, "nfcscanner_NFC_V_DATA_BLOCK_START");
        EditTextPreference length = preference(screen, "nfcscanner_NFC_V_DATA_BLOCK_LENGTH");
        // The expected extra data below is bytes 2 to 9 of MEMORY ("CDEFGHIJ"), so the start
        // counts bytes, not blocks.
        start.setText("2");
        length.setText("8");
        assertEquals("8 bytes (0: read no user data)", length.getSummary().toString());

        // registered when NFC is on
        CameraConfiguration.getInstance().registerScanners(app);
        Scanner plugin = ScannerRegistry.getInstance().getScanner("nfcscanner");
        List<ScanResult> delivered = new ArrayList<>();
        // Only onScanSuccess is overridden, and delivered collects its results.
        ScanResultHandler handler = new ScanResultHandler(null, plugin) {
            @Override
            public void onScanSuccess(List<ScanResult> result) {
                delivered.addAll(result);
            }
        };
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in starts the reader for a result, and that intent is reused to launch the
        // reader in read.
        plugin.startScan(host, null, handler);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();

        Intent result = read(started.intent, tag(TagTechnology.NFC_V));
        // The reader's result goes back to the plug-in under the same request code, and the
        // plug-in turns it into ScanResults.
        assertTrue(plugin.onActivityResult(started.requestCode, Activity.RESULT_OK, result));
        assertEquals(ScanFormat.FORMAT_NFC, delivered.get(0).format);
        // Data is the UID as hex, not reversed, and extraData is the read bytes encoded by the
        // same NfcHelper call with false.
        assertEquals("04112233", delivered.get(0).data.value);
        assertEquals(NfcHelper.toHexString("CDEFGHIJ".getBytes(), false), delivered.get(0).extraData.value);
        // the stored vibration mode (default ON) vibrates 500 ms on success
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void switchesOfTheOthersScreenReachTheReader() throws Exception {
        Activity root = SettingsPathsTest.scannerSettings("NFC", "nfcscanner", NFCScannerSettingsActivity.class);
        Preference others = preference((FragmentActivity) root, "nfcscanner_nfc_other_preferences");
        // The others screen reports itself enabled by default.
        assertEquals("Enabled", others.getSummary().toString());
        others.performClick();
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(NFCScannerNfcOthersSettingsActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(NFCScannerNfcOthersSettingsActivity.class, next).setup().get();
        // Clicking a switch preference toggles it, and the reversed id expected below shows
        // reversal is on after the click.
        preference(screen, "nfcscanner_NFC_OTHER_REVERSE_TAGID").performClick();
        // with confirmation switched on, the tag is handed over by the Accept button
        preference(screen, "nfcscanner_NFC_OTHER_CONFIRM_NEEDED").performClick();

        Intent result = read(new Intent(app, NFCReaderActivity.class), tag(TagTechnology.NFC_A));
        // The UID bytes 04 11 22 33 in reverse order.
        assertEquals("33221104", result.getStringExtra("SCAN_RESULT_TAG"));

        // a rotation binds the service anew: the reader waits for it instead of failing
        ActivityController<NFCReaderActivity> reader = Robolectric.buildActivity(NFCReaderActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds it again.
        reader.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the absence of "INTERNAL ERROR" is checked, not an exact status text.
        assertNotEquals("INTERNAL ERROR", ((TextView) reader.get().findViewById(R.id.txtStatus)).getText().toString());
    }

    @Test
    public void nfcSwitchedOffOffersTheWirelessSettings() {
        // NFC hardware is present but switched off for this test.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        NFCReaderActivity reader = Robolectric.buildActivity(NFCReaderActivity.class).setup().get();
        reader.onWindowFocusChanged(true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(reader).getNextStartedActivity().getAction());
    }

    @Test
    public void exportedSettingsComeBackToTheReaderOnImport() {
        NfcScannerSettings filter = new NfcScannerSettings(app);
        // The null first argument is passed as given, and the count below fixes how many
        // properties the export writes.
        PropertyGroup file = new PropertyGroup();
        filter.fromInternalToFile(null, file);
        assertEquals(18, file.properties.size());
        // File values are encoded with PropertiesCodec, so the test encodes its change the same
        // way before importing.
        file.properties.setProperty("nfcscanner_NFC_V_DATA_BLOCK_LENGTH", PropertiesCodec.encode(ValueType.STRING, "8"));
        filter.fromFileToInternal(file, null);
        // The imported string "8" is read back as the int 8.
        assertEquals(8, NfcSettings.getInstance(app).getVDataBlockLength());
    }
}

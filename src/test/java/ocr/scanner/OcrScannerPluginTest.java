/*
 * Follows one OCR scan through the plugin. startScan must launch OCRScannerActivity for a result
 * with request code 49350 and a parameter bundle built from the stored preferences. That same
 * intent then starts the screen, which is given a recognition result and has its buttons pressed.
 * The code and intent the screen leaves are then passed to onActivityResult. The anonymous
 * ScanResultHandler records each call into outcomes, so index 0 holds the success list and index 1
 * the abort from a cancelled result.
 */
package ocr.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import com.google.mlkit.vision.text.Text;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitocrscanner.view.SelectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.license.ScanFormat;
import app.license.ScanResult;
import app.ocr.result.OcrResultHandler;
import app.ocr.result.ScanSession;
import app.scan.ui.ScanResultHandler;

@RunWith(RobolectricTestRunner.class)
public class OcrScannerPluginTest {

    /**
     * Each word becomes an element 40 wide and 20 tall, 50 apart from x=10: at top 20, "hello"
     * spans 10 to 50 and "there" 60 to 100. The line and the block share one box from x=10 to 300.
     */
    private static Text.TextBlock line(int top, String... words) {
        List<Text.Element> elements = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            elements.add(new Text.Element(words[i], new Rect(10 + 50 * i, top, 50 + 50 * i, top + 20), new ArrayList<>(), "und", null, 0f, 1f, new ArrayList<>()));
        }
        Rect box = new Rect(10, top, 300, top + 20);
        Text.Line line = new Text.Line("", box, new ArrayList<>(), "und", null, elements, 0f, 1f);
        return new Text.TextBlock("", box, new ArrayList<>(), "und", null, Collections.singletonList(line));
    }

    @Test
    public void pluginStartsTheScreenAndTurnsItsAnswerIntoOneOcrResult() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The settings are written as strings to the default preferences file, named after the
        // package; orientation "1" comes back as the int 1 in the parameters.
        host.getSharedPreferences(host.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("mlkitocr_newline_character", "2").putString("mlkitocr_orientation", "1").commit();
        OcrScannerPlugin plugin = new OcrScannerPlugin();
        List<Object> outcomes = new ArrayList<>();
        plugin.startScan(host, null, new ScanResultHandler(null, plugin) {
            @Override
            public void abortScan() {
                outcomes.add("abort");
            }

            @Override
            public void onScanSuccess(List<ScanResult> result) {
                outcomes.add(result);
            }
        });

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(OCRScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(49350, started.requestCode);
        Bundle parameters = started.intent.getBundleExtra("com.milerio.android.mlkitocrscanner.PARAMETERS");
        assertEquals(1, parameters.getInt("ORIENTATION"));

        // The screen runs with these parameters: recognised lines are joined with a space.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        OCRScannerActivity screen = Robolectric.buildActivity(OCRScannerActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SelectionView view = screen.findViewById(R.id.ocr_selectionView);
        screen.viewModel.scanFinished = true;
        // The bitmap matches the view's size; Bitmap.createBitmap throws on a zero size, so the
        // view must have been measured by this point.
        view.setBitmap(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // The block at top 80 comes first and the one at top 20 second, so the expected "hello
        // there world" shows the lines reordered top to bottom with the words kept in order.
        new OcrResultHandler(new ScanSession(screen, 0, screen.findViewById(R.id.ocr_progressBar)), view)
                .onSuccess(new Text("", Arrays.asList(line(80, "world"), line(20, "hello", "there"))));
        screen.findViewById(R.id.ocr_btnAction2).performClick();
        screen.findViewById(R.id.ocr_btnTrigger).performClick();

        // onActivityResult returns true for request code 49350 and hands the screen's result to
        // onScanSuccess.
        assertTrue(plugin.onActivityResult(49350, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()));
        List<?> results = (List<?>) outcomes.get(0);
        assertEquals(1, results.size());
        ScanResult result = (ScanResult) results.get(0);
        assertEquals("hello there world", result.data.value);
        assertEquals(ScanFormat.FORMAT_OCR, result.format);
        assertTrue(result.image != null);

        assertTrue(plugin.onActivityResult(49350, Activity.RESULT_CANCELED, null));
        assertEquals("abort", outcomes.get(1));
    }
}

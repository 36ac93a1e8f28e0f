/*
 * Runs the OCR scanner activity under Robolectric with a faked back camera, and feeds it
 * hand-built ML Kit Text results, because recognition gives no answer on the JVM. Helpers start
 * the activity with its parameters Bundle, build words and blocks, push a result through
 * OcrResultHandler, count the word boxes drawn in each colour and tap the selection view. The
 * tests cover the rotation of a captured photo, tap selection and the order of confirmed words,
 * and the regex modes that preselect matches or finish at once.
 */
package com.milerio.android.mlkitocrscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.camera.lifecycle.LifecycleCamera;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.text.Text;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitocrscanner.view.SelectionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import app.license.ScanImage;
import app.ocr.result.OcrResultHandler;
import app.ocr.result.ScanSession;
import ocr.scanner.RegexMatchMode;

@RunWith(RobolectricTestRunner.class)
public class OCRScannerActivityTest {

    /**
     * Camera 0 is registered as back-facing with a sensor turned 90 degrees before each test, so
     * the activity finds a camera when it starts.
     */
    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    private static OCRScannerActivity start(RegexMatchMode mode, Pattern pattern) {
        // Uses orientation value 1 for the tests that do not look at rotation.
        return start(mode, pattern, 1);
    }

    private static OCRScannerActivity start(RegexMatchMode mode, Pattern pattern, int orientation) {
        Bundle parameters = new Bundle();
        // All parameters travel in one Bundle under a single extra; the ";" newline character is
        // what joins the confirmed words, as in "gamma;alpha" below.
        parameters.putInt("ORIENTATION", orientation);
        parameters.putString("NEWLINE_CHARACTER", ";");
        parameters.putSerializable("REGULAR_EXPRESSION_MATCH_MODE", mode);
        // The match mode and the Pattern go in as Serializable values, and the pattern may be null
        // with mode NONE.
        parameters.putSerializable("REGULAR_EXPRESSION", pattern);
        Intent intent = new Intent().putExtra("com.milerio.android.mlkitocrscanner.PARAMETERS", parameters);
        OCRScannerActivity activity = Robolectric.buildActivity(OCRScannerActivity.class, intent).setup().get();
        // Idling the main looper lets work posted during setup finish before the test touches the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Text.Element word(String text, int left, int top) {
        // Each word gets a 40x20 box from its top-left corner; word("beta", 60, 100) spans x 60 to
        // 100 and y 100 to 120, which the tap at (80, 110) hits.
        return new Text.Element(text, new Rect(left, top, left + 40, top + 20), new ArrayList<>(), "und", null, 0f, 1f, new ArrayList<>());
    }

    private static Text.TextBlock block(Text.Element... words) {
        // The block and its single line take the first word's box and hold all the given words in
        // one line, so at least one word is needed.
        Rect box = words[0].getBoundingBox();
        Text.Line line = new Text.Line("", box, new ArrayList<>(), "und", null, Arrays.asList(words), 0f, 1f);
        return new Text.TextBlock("", box, new ArrayList<>(), "und", null, new ArrayList<>(Collections.singletonList(line)));
    }

    /** Hands the recognised text to the handler as ML Kit would, after a captured photo is shown. */
    private static SelectionView recognise(OCRScannerActivity activity, Text.TextBlock... blocks) {
        SelectionView view = activity.findViewById(R.id.ocr_selectionView);
        // The finished flag and a blank bitmap the size of the view are set before the result,
        // matching what a capture leaves behind, so the handler shows the words over a photo.
        activity.viewModel.scanFinished = true;
        view.setBitmap(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // The session takes id 0 and the activity's own progress bar.
        ScanSession session = new ScanSession(activity, 0, activity.findViewById(R.id.ocr_progressBar));
        new OcrResultHandler(session, view).onSuccess(new Text("", Arrays.asList(blocks)));
        return view;
    }

    /** Number of word boxes drawn as selected (magenta) and as not selected (yellow). */
    private static int[] drawnBoxes(SelectionView view) {
        int[] counts = new int[2];
        // drawRect is overridden to count paints by colour only, so each call redraws the whole
        // view and counts from zero.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (paint.getColor() == Color.MAGENTA) counts[0]++;
                if (paint.getColor() == Color.YELLOW) counts[1]++;
            }
        });
        return counts;
    }

    private static void tap(View view, float x, float y) {
        // A down and an up 10 ms apart at the same point make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void captureShowsThePhotoUprightForTheDeviceRotationAndStartsRecognition() {
        // Android starts ML Kit from the manifest's provider; Robolectric installs no providers.
        try {
            // The provider is set up only when getInstance throws, so a later test in the same JVM
            // does not start ML Kit a second time.
            MlKitContext.getInstance();
        } catch (IllegalStateException notStarted) {
            Robolectric.setupContentProvider(MlKitInitProvider.class);
        }
        OCRScannerActivity activity = start(RegexMatchMode.NONE, null, 2);
        // Turning the device to 90 degrees before capture decides the rotation checked below.
        activity.orientationListener.onOrientationChanged(90); // device turned to landscape
        Camera device = ((LifecycleCamera) activity.camera).device;
        ProgressBar progress = activity.findViewById(R.id.ocr_progressBar);
        SelectionView view = activity.findViewById(R.id.ocr_selectionView);
        // The selection view stays hidden until a photo is captured.
        assertEquals(View.INVISIBLE, view.getVisibility());

        activity.findViewById(R.id.ocr_btnTrigger).performClick();
        // 640 * 480 * 3 / 2 is 460800 bytes, the size of one 640x480 frame at 12 bits per pixel.
        shadowOf(device).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idle();

        // The 640x480 frame of a sensor turned by 90 degrees is turned upright for the landscape
        // device and shown for selection while ML Kit recognizes it (its native recognizer never
        // answers on the JVM).
        assertTrue(activity.viewModel.scanFinished);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(270, view.getViewState().rotation);
        // The preview keeps the frame's 640x480 size; the 270 degree turn is held in the view
        // state apart from the bitmap.
        assertEquals(640, view.getViewState().preview.getWidth());
        assertEquals(480, view.getViewState().preview.getHeight());
        // The progress bar stays up because the recognizer has not answered.
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void wordsAreDrawnSelectedByTapAndConfirmedInPageOrder() {
        OCRScannerActivity activity = start(RegexMatchMode.NONE, null);
        SelectionView view = recognise(activity,
                block(word("alpha", 10, 100), word("beta", 60, 100)),
                block(word("gamma", 10, 10)));
        // Before any selection, all three words are drawn unselected in yellow.
        assertEquals(0, drawnBoxes(view)[0]);
        assertEquals(3, drawnBoxes(view)[1]);

        activity.findViewById(R.id.ocr_btnAction2).performClick(); // select all
        // After select all, the tap at (80, 110) falls inside beta's box and turns only it off,
        // leaving two magenta boxes and one yellow.
        tap(view, 80, 110); // toggles "beta" off
        assertEquals(2, drawnBoxes(view)[0]);
        assertEquals(1, drawnBoxes(view)[1]);

        activity.findViewById(R.id.ocr_btnTrigger).performClick(); // confirm
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // "gamma" sits at top 10, above "alpha" at 100, so page order puts it first although its
        // block was passed second; "beta" is left out.
        assertEquals("gamma;alpha", result.getStringExtra("SCAN_RESULT"));
        assertTrue(result.getParcelableExtra("SCAN_RESULT_IMAGE") instanceof ScanImage);
    }

    @Test
    public void regexModesPreselectOrReturnTheMatches() {
        Pattern number = Pattern.compile("[0-9]+");
        OCRScannerActivity activity = start(RegexMatchMode.GLOBAL, number);
        Text.Element order = word("4711", 60, 10);
        Text.Element quantity = word("12", 60, 50);
        SelectionView view = recognise(activity, block(word("Order", 10, 10), order), block(word("qty", 10, 50), quantity));
        List<?> selected = view.getViewState().selectedText;
        // GLOBAL preselects each element the pattern matches in page order, "4711" then "12", and
        // leaves "Order" and "qty" unselected.
        assertEquals(Arrays.asList(order, quantity), selected);
        activity.findViewById(R.id.ocr_btnTrigger).performClick();
        assertEquals("4711;12", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));

        // RETURN_ON_MATCH_PER_ELEMENT finishes on recognition with no confirm click, and from
        // "A4711" it returns only the matched part "4711".
        OCRScannerActivity returning = start(RegexMatchMode.RETURN_ON_MATCH_PER_ELEMENT, number);
        recognise(returning, block(word("Order", 10, 10), word("A4711", 60, 10)));
        assertTrue(returning.isFinishing());
        assertEquals("4711", shadowOf(returning).getResultIntent().getStringExtra("SCAN_RESULT"));
    }
}

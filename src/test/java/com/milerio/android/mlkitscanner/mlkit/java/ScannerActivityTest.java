/*
 * Tests the ML Kit barcode ScannerActivity in its select modes by building Barcode objects without
 * the native detector and passing them to the overlay through DetectionSuccessListener, as the
 * camera pipeline does. Results are read back from the finishing activity as a SCAN_RESULT list of
 * MlkitBarcodeResult. One test runs camera frames through the FrameProcessor to check how its
 * buffers are cleared when detection fails, and another checks a parcel round trip of
 * MlkitBarcodeResult. barcode, detect and tap are public for TestActivityTest.
 */
package com.milerio.android.mlkitscanner.mlkit.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.internal.zzj;
import com.milerio.android.mlkitscanner.mlkit.common.GraphicOverlay;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import scanner.barcode.camera.FrameMetadata;
import scanner.barcode.camera.MlkitBarcodeResult;
import scanner.barcode.camera.SurfaceCallback;
import scanner.barcode.ui.DetectionSuccessListener;
import scanner.barcode.ui.FrameProcessor;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    /**
     * Prefix of every extra key the scanner reads or returns, e.g. P + "SELECT_MODE".
     */
    private static final String P = "com.milerio.android.mlkitscanner.";

    /** An ML Kit barcode as the detector would report it (format QR code). */
    public static Barcode barcode(String value, Rect box) {
        // The proxy answers by method name: "zza" returns the box, "zzc" the value, "zzf" the
        // format 256, and any other method null.
        return new Barcode((zzj) Proxy.newProxyInstance(zzj.class.getClassLoader(), new Class<?>[] {zzj.class},
                (proxy, method, args) -> method.getName().equals("zza") ? box
                        : method.getName().equals("zzc") ? value
                        : method.getName().equals("zzf") ? (Object) 256 : null));
    }

    private static ScannerActivity start(String selectMode) {
        Intent intent = new Intent()
                .putExtra(P + "SELECT_MODE", selectMode)
                .putExtra(P + "TIME_FRAME_BARCODE_DETECTION", 300);
        return Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
    }

    /** Hands the barcodes of one frame to the overlay, as the detector's success listener does. */
    public static void detect(ScannerActivity activity, Barcode... barcodes) {
        // The FrameProcessor only uses its defaults and the 8x8 bitmap gives the listener a frame
        // picture; passing the activity's own overlay is what puts the barcodes on the screen
        // under test.
        new DetectionSuccessListener(new FrameProcessor() {}, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                new FrameMetadata(8, 8, 0, 0), activity.views.overlay).onSuccess(Arrays.asList(barcodes));
    }

    public static void tap(GraphicOverlay overlay, float x, float y) {
        // Both events share one uptime base with the up 50 ms after the down, and onTouch is
        // called directly rather than through view dispatch.
        long now = SystemClock.uptimeMillis();
        overlay.onTouch(overlay, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.onTouch(overlay, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static List<String> returned(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<String> values = new ArrayList<>();
        // Each returned item is an MlkitBarcodeResult, and only its raw value is compared.
        for (Object result : shadowOf(activity).getResultIntent().getParcelableArrayListExtra(P + "SCAN_RESULT")) {
            values.add(((MlkitBarcodeResult) result).rawValue);
        }
        return values;
    }

    @Test
    public void firstModeReturnsTheFirstBarcodeAtOnce() {
        ScannerActivity activity = start("SELECT_MODE_FIRST");
        // B is reported in the same frame but never returned, since the first barcode finishes the
        // scan.
        detect(activity, barcode("A", new Rect(0, 0, 10, 10)), barcode("B", new Rect(50, 50, 60, 60)));
        assertEquals(Arrays.asList("A"), returned(activity));

        // a frame whose picture could not be made still gives its first barcode
        activity = start("SELECT_MODE_FIRST");
        // A null bitmap is the case where no picture could be made from the frame.
        new DetectionSuccessListener(new FrameProcessor() {}, null, new FrameMetadata(8, 8, 0, 0), activity.views.overlay)
                .onSuccess(Arrays.asList(barcode("A", new Rect(0, 0, 10, 10))));
        assertEquals(Arrays.asList("A"), returned(activity));
    }

    @Test
    public void firstSingleModeReturnsTheBarcodeAfterTheWait() {
        ScannerActivity activity = start("SELECT_MODE_FIRST_SINGLE");
        // The first sighting starts the wait; a second one after 100 ms does not finish, and after
        // 200 ms more, 300 in all, the next sighting returns A.
        detect(activity, barcode("A", new Rect(0, 0, 10, 10)));
        SystemClock.sleep(100);
        detect(activity, barcode("A", new Rect(0, 0, 10, 10)));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        detect(activity, barcode("A", new Rect(0, 0, 10, 10)));
        assertEquals(Arrays.asList("A"), returned(activity));
    }

    @Test
    public void multipleModeReturnsTheTappedBarcodesOnBack() {
        ScannerActivity activity = start("SELECT_MODE_MULTIPLE");
        detect(activity, barcode("A", new Rect(0, 0, 100, 100)), barcode("B", new Rect(300, 300, 400, 400)));
        // A is tapped three times, so it ends selected after B, and the result keeps the selection
        // order "B", "A".
        tap(activity.views.overlay, 350, 350);
        tap(activity.views.overlay, 50, 50);
        tap(activity.views.overlay, 50, 50);
        tap(activity.views.overlay, 50, 50);
        // Taps alone never finish multiple mode.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(Arrays.asList("B", "A"), returned(activity));
    }

    @Test
    public void cameraFramesGoToTheDetectorAndGoOnAfterItFails() throws Exception {
        // Android starts ML Kit from the manifest's provider; Robolectric installs no providers.
        try {
            MlKitContext.getInstance();
        } catch (IllegalStateException notStarted) {
            Robolectric.setupContentProvider(MlKitInitProvider.class);
        }
        // Camera 0 gets a sensor orientation of 90 so the camera source can open and size its
        // preview.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ScannerActivity activity = start("SELECT_MODE_FIRST");
        // surfaceCreated on the preview's holder starts the camera, which picks a 640-wide preview
        // size.
        new SurfaceCallback(activity.views.preview, null).surfaceCreated(activity.views.preview.surfaceView.getHolder());
        assertEquals(640, activity.cameraSource.previewSize.getWidth());
        ShadowCamera camera = shadowOf(activity.cameraSource.camera);
        FrameProcessor processor = activity.cameraSource.processor;

        // Detection runs off the main thread, so the loop polls up to 500 times 20 ms, about 10
        // seconds, for the frame to be taken in.
        camera.invokePreviewCallback(camera.getAddedCallbackBuffers().get(0));
        for (int i = 0; i < 500 && processor.lastBuffer == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(processor.lastBuffer);
        // a second frame waits for the first detection, which fails here (the detector is native)
        camera.invokePreviewCallback(camera.getAddedCallbackBuffers().get(1));
        for (int i = 0; i < 500 && processor.pendingBuffer == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(processor.pendingBuffer);
        // Polls up to 1500 times 20 ms, about 30 seconds, idling the main looper each pass so
        // callbacks posted there run, until the failed detection has cleared both buffers.
        for (int i = 0; i < 1500 && (processor.pendingBuffer != null || processor.lastBuffer != null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(processor.pendingBuffer);
        assertNull(processor.lastBuffer);
        // Releasing the camera source leaves no camera open after the test.
        activity.cameraSource.release();
    }

    @Test
    public void barcodeResultSurvivesParcelling() {
        MlkitBarcodeResult result = new MlkitBarcodeResult(barcode("4006381333931", new Rect()),
                new app.license.ScanImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // The read position is reset to 0 so createFromParcel reads what writeToParcel just wrote.
        parcel.setDataPosition(0);
        MlkitBarcodeResult copy = MlkitBarcodeResult.CREATOR.createFromParcel(parcel);
        assertEquals("4006381333931", copy.rawValue);
        // The format id 256 comes from the proxy's "zzf" answer and must survive the round trip.
        assertEquals(256, copy.formatId);
        // The image bytes are compared by content, so the copy must carry the same data.
        assertTrue(Arrays.equals(result.details.data, copy.details.data));
    }
}

/*
 * Drives the example capture screen as a host would. start runs the lifecycle to resume and then
 * fires the surface callbacks. frames reaches the opened camera through CameraManager's private
 * field and delivers frames drawn by CaptureActivityV2Test.frameWithCode, idling the main looper
 * around each one. Camera permission is granted on the shared application first, so only the
 * camera info registered with ShadowCamera tells the no-camera path from the scan path within the
 * one test.
 */
package com.milerio.zxing.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import c.c.d.a.a.capture.DecoderState;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.camera.CameraManager;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.zxing.activity.CaptureActivityV2Test;
import com.mirezo.barcode.reader.zxing.settings.ScannerPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CaptureExampleActivityTest {

    private static CaptureExampleActivity start() {
        // setup takes the screen through create, start and resume; the surface callbacks then fire
        // on a copy of the callback list.
        CaptureExampleActivity activity = Robolectric.buildActivity(CaptureExampleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaptureExampleActivity.class)).setup().get();
        // The host creates the preview surface, which opens the camera.
        SurfaceView preview = activity.findViewById(R.id.capture_example_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /** The camera hands over the frame twice: the decode loop asks for one frame, then decodes the next. */
    private static void frames(CaptureExampleActivity activity, BarcodeFormat format, String text) throws Exception {
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        // The camera is read only after start, whose surface callbacks open it.
        Camera camera = (Camera) field.get(activity.cameraController.cameraManager);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Without text the frame is all zero bytes, a black picture with no code; at 640x480 that
        // is 460800 bytes. Codes are drawn in the portrait layout.
        byte[] frame = text == null ? new byte[size.width * size.height * 3 / 2]
                : CaptureActivityV2Test.frameWithCode(format, text, size.width, size.height, false);
        // Idling before each frame runs what the decode loop posted, such as its request for a
        // frame; idling after runs what decoding the frame posted back.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String shown(CaptureExampleActivity activity) {
        return ((TextView) activity.findViewById(R.id.capture_example_barcode)).getText().toString();
    }

    /**
     * Without a camera the dialog tells so, and its OK closes the screen. With one, scan starts the decode loop;
     * a blank frame keeps it going, a code shows its text and a grey thumbnail.
     */
    @Test
    public void scanShowsEachCodeWithItsThumbnailAndNoCameraFinishes() throws Exception {
        // The permission is granted before the first start, so the missing camera, not the
        // permission, decides what the screen shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        CaptureExampleActivity noCamera = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(noCamera.getString(R.string.msg_camera_framework_bug),
                shadowOf(dialog).getMessage().toString());
        // Idling after the click runs any work it posted before the finishing check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noCamera.isFinishing());

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // From here on ShadowCamera knows a back camera with id 0, so the second screen can open
        // it.
        ShadowCamera.addCameraInfo(0, info);
        CaptureExampleActivity activity = start();
        assertEquals("Press scan to start", shown(activity));

        activity.scanButton.performClick();
        frames(activity, null, null);
        // The blank frame yields no code, so the decode handler stays RUNNING and the scan button
        // stays hidden.
        assertEquals(DecoderState.RUNNING, activity.cameraController.decodeHandler.state);
        assertEquals(View.GONE, activity.scanButton.getVisibility());

        frames(activity, BarcodeFormat.QR_CODE, "first code");
        assertEquals("first code", shown(activity));
        assertEquals(View.VISIBLE, activity.scanButton.getVisibility());
        ImageView image = activity.findViewById(R.id.capture_example_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        Bitmap thumbnail = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Equal red, green and blue mean the thumbnail is grey; the centre pixel falls inside the
        // drawn code.
        int pixel = thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));

        activity.scanButton.performClick();
        frames(activity, BarcodeFormat.QR_CODE, "second code");
        assertEquals("second code", shown(activity));

        // formats chosen while paused apply on resume, also when the preview surface was kept
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // With only DATA_MATRIX allowed among 2D formats, the QR frame that follows is expected
        // not to decode, leaving the prompt instead of the second code's text.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putStringSet(ScannerPreferences.BARCODE_2D_LIST, Collections.singleton("DATA_MATRIX")).commit();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        activity.scanButton.performClick();
        frames(activity, BarcodeFormat.QR_CODE, "third code");
        assertEquals("Press scan to start", shown(activity));
    }
}

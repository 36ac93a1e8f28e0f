/*
 * Starts the capture activity from a parcelled intent asking for QR codes at orientation 0, then
 * recreates it. It checks that a preview frame carrying a QR code finishes the activity with
 * RESULT_OK, the text and the format. scanCode opens the camera by firing the surface callbacks,
 * reads it through a private CameraManager field, and feeds it a frame from frameWithCode sized to
 * its preview.
 */
package com.milerio.android.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcel;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.milerio.android.barcodekbd.demo.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityV2Test {

    /** A QR code drawn into the luminance plane of a camera preview frame comes back as text and format. */
    @Test
    public void previewFrameWithQrCodeIsReturnedAsTextAndFormat() throws Exception {
        // The camera manager can open this back camera, id 0, once scanCode creates the surface.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);

        ArrayList<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        // The intent goes through a Parcel, as it would between processes, so the format list
        // comes back as a serialized copy.
        Intent start = new Intent()
                .putExtra("com.milerio.android.zxing.BARCODE_FORMATS", formats)
                .putExtra("com.milerio.android.zxing.ORIENTATION", 0);
        ActivityController<CaptureActivityV2> controller =
                Robolectric.buildActivity(CaptureActivityV2.class, parcelled(start)).setup();
        // a restart keeps what the intent asked for
        controller.recreate();
        CaptureActivityV2 activity = controller.get();
        assertTrue(activity.landscape);
        assertEquals(formats, new ArrayList<>(activity.decodeFormats));

        scanCode(activity, BarcodeFormat.QR_CODE, "4006381333931");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Parcelling the result checks that the format extra survives serialization; an enum reads
        // back as the same constant.
        Intent result = parcelled(shadowOf(activity).getResultIntent());
        assertEquals("4006381333931", result.getStringExtra("com.milerio.android.zxing.SCAN_RESULT"));
        assertEquals(BarcodeFormat.QR_CODE, result.getSerializableExtra("com.milerio.android.zxing.SCAN_FORMAT"));
        controller.pause().stop().destroy();
    }

    /** The host fires the surface callback, which opens the camera; a preview frame shows the code. */
    public static void scanCode(CaptureActivityV2 activity, BarcodeFormat format, String text) throws Exception {
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // The callback list is copied so that a callback changing it during surfaceCreated does
        // not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The opened camera sits in a private field of CameraManager, read by reflection after the
        // callbacks have run.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity.cameraManager);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frameWithCode(format, text, size.width, size.height, activity.landscape));
        // The loop runs at most 100 rounds of 50 ms, about five seconds, and idles the main looper
        // each round so messages posted to it run; it stops once the activity is finishing.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A frame that shows the code upright on the screen: in portrait the camera sees it turned a quarter. */
    public static byte[] frameWithCode(BarcodeFormat format, String text, int width, int height, boolean landscape) throws Exception {
        // The code square takes three quarters of the shorter side: a 640x480 preview gives side
        // 360, left 140 and top 60.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, side, side);
        // The frame is a width*height luminance plane followed by half as many bytes; 640x480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] yuv = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(yuv, (byte) 0xFF);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    // Landscape puts module (x, y) at row top+y, column left+x. Portrait turns it
                    // a quarter to row height-1-top-x, column left+y, so at 640x480 module (359,
                    // 0) lands at row 60, column 140.
                    yuv[landscape ? (top + y) * width + left + x : (height - 1 - top - x) * width + left + y] = 0;
                }
            }
        }
        return yuv;
    }

    /** The Intent as another process receives it. */
    public static Intent parcelled(Intent intent) {
        // A null intent, such as an unset result, stays null.
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}

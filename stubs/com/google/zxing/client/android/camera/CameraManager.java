/*
 * Stand-in for ZXing's Android sample app (com.google.zxing.client.android, not served by any registry):
 * opens an android.hardware.Camera, applies the "preferences_*" camera keys the scanner settings write
 * (through zxing's android-core CameraConfigurationUtils), and hands preview frames to a Handler.
 * Written from the calls of CaptureActivityV2, CameraSwitchListener, TorchToggleListener, the decode thread
 * and the capture example's DecodeHandler.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    /** Index of the camera opened last, or null while none has been opened. */
    public static volatile Integer activeCameraId;

    private final Context context;
    private final boolean landscape;
    /** Camera to open next; -1 opens the first back-facing camera. */
    public int requestedCameraId = -1;

    private Camera camera;
    private Point previewSize;
    private boolean previewing;

    public CameraManager(Context context, boolean landscape) {
        this.context = context;
        this.landscape = landscape;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            int count = Camera.getNumberOfCameras();
            if (count == 0) {
                throw new IOException("No camera");
            }
            int id = requestedCameraId;
            if (id < 0 || id >= count) {
                id = 0;
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < count; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        id = i;
                        break;
                    }
                }
            }
            Camera opened = Camera.open(id);
            if (opened == null) {
                throw new IOException("Camera " + id + " cannot be opened");
            }
            camera = opened;
            activeCameraId = id;
            configure();
        }
        camera.setPreviewDisplay(holder);
    }

    /** Applies the preferences_* keys; the camera keeps its defaults where it rejects them. */
    private void configure() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Camera.Parameters parameters = camera.getParameters();
        try {
            CameraConfigurationUtils.setFocus(parameters,
                    prefs.getBoolean("preferences_auto_focus", true),
                    prefs.getBoolean("preferences_disable_continuous_focus", true), false);
            boolean torch = FrontLightMode.ON.name().equals(prefs.getString("preferences_front_light_mode", FrontLightMode.OFF.name()));
            CameraConfigurationUtils.setTorch(parameters, torch);
            if (!prefs.getBoolean("preferences_disable_exposure", true)) {
                CameraConfigurationUtils.setBestExposure(parameters, torch);
            }
            if (prefs.getBoolean("preferences_invert_scan", false)) {
                CameraConfigurationUtils.setInvertColor(parameters);
            }
            if (!prefs.getBoolean("preferences_disable_barcode_scene_mode", true)) {
                CameraConfigurationUtils.setBarcodeSceneMode(parameters);
            }
            if (!prefs.getBoolean("preferences_disable_metering", true)) {
                CameraConfigurationUtils.setMetering(parameters);
            }
            // The screen size is fixed at 1920 by 1080 (swapped in portrait) in this stub, while
            // ZXing's app measures the display.
            Point screen = landscape ? new Point(1920, 1080) : new Point(1080, 1920);
            Point best = CameraConfigurationUtils.findBestPreviewSizeValue(parameters, screen);
            parameters.setPreviewSize(best.x, best.y);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "Camera rejected the parameters; keeping its defaults", e);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Point(size.width, size.height);
        // Orientation is fixed at 0 or 90 degrees, while ZXing's app derives it from the display
        // rotation and the camera's mounting and facing.
        camera.setDisplayOrientation(landscape ? 0 : 90);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            // No autofocus loop starts with the preview here as it does in ZXing's app, so focus
            // rests on the focus mode and refocus().
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** Focuses the open camera again; nothing happens while no camera is open. */
    public synchronized void refocus() {
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                Log.w(TAG, "Camera cannot focus", e);
            }
        }
    }

    /** The next preview frame goes to handler as message what: obj byte[], arg1 width, arg2 height. */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            final Point size = previewSize;
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    if (handler != null) {
                        handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    /** Luminance of a YUV frame; in portrait the frame is turned a quarter so it reads as shown. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (data == null || data.length < width * height) {
            return null;
        }
        // ZXing's app crops the frame to its framing rectangle and gives null without one; this
        // stub decodes the whole frame.
        if (landscape) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
    }

    public synchronized boolean isTorchAvailable() {
        return camera != null && camera.getParameters().getSupportedFlashModes() != null;
    }

    public synchronized void torchOn() throws IOException {
        setTorch(true);
    }

    public synchronized void torchOff() throws IOException {
        setTorch(false);
    }

    private void setTorch(boolean on) throws IOException {
        if (camera == null) {
            throw new IOException("Camera not open");
        }
        Camera.Parameters parameters = camera.getParameters();
        CameraConfigurationUtils.setTorch(parameters, on);
        camera.setParameters(parameters);
    }
}

// Stand-in for CameraX's camera bound to a lifecycle (androidx.camera.lifecycle.LifecycleCamera):
// drives one android.hardware.Camera. Its preview frames (NV21) are kept; a capture turns the
// newest frame (or, before any, the next one) into the image handed to the callback.
package androidx.camera.lifecycle;

import android.graphics.Bitmap;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Binds use cases to one platform android.hardware.Camera and answers captures with the newest
 * NV21 preview frame, converted to a Bitmap at preview size. CameraX runs on Camera2 and takes a
 * separate still capture instead.
 */
public final class LifecycleCamera implements Camera, CameraInfo, CameraControl, UseCase.Frames,
        android.hardware.Camera.PreviewCallback, LifecycleEventObserver {
    public final android.hardware.Camera device;
    private final ProcessCameraProvider provider;
    private final boolean front;
    private final int sensorOrientation;
    private final UseCase[] useCases;
    private final MutableLiveData<Integer> torchState = new MutableLiveData<>(0);
    private final List<Object[]> pendingCaptures = new ArrayList<>();
    private byte[] lastFrame;

    LifecycleCamera(ProcessCameraProvider provider, int id, android.hardware.Camera.CameraInfo info, UseCase[] useCases) {
        this.provider = provider;
        this.front = info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        this.sensorOrientation = info.orientation;
        this.useCases = useCases;
        device = android.hardware.Camera.open(id);
        device.setPreviewCallback(this);
        for (UseCase useCase : useCases) {
            useCase.camera = this;
            if (useCase instanceof Preview) {
                int degrees = front ? (360 - (sensorOrientation + degrees(useCase.targetRotation)) % 360) % 360
                        : relativeRotation(useCase.targetRotation);
                device.setDisplayOrientation(degrees);
            }
        }
    }

    @Override
    public CameraInfo getCameraInfo() {
        return this;
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public boolean hasFlashUnit() {
        // CameraX reports whether a flash unit exists, while this only checks whether the torch
        // flash mode is listed.
        List<String> modes = device.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public LiveData<Integer> getTorchState() {
        return torchState;
    }

    @Override
    public void enableTorch(boolean torch) {
        // With no torch the call just returns and the torch state stays unchanged, whereas CameraX
        // fails the torch request.
        if (!hasFlashUnit()) {
            return;
        }
        android.hardware.Camera.Parameters parameters = device.getParameters();
        parameters.setFlashMode(torch ? android.hardware.Camera.Parameters.FLASH_MODE_TORCH : android.hardware.Camera.Parameters.FLASH_MODE_OFF);
        device.setParameters(parameters);
        torchState.setValue(torch ? 1 : 0);
    }

    @Override
    public void showPreview(Preview.SurfaceProvider surfaceProvider) {
        surfaceProvider.onSurfaceRequested(device);
    }

    @Override
    public void capture(ImageCapture capture, Executor executor, ImageCapture.OnImageCapturedCallback callback) {
        pendingCaptures.add(new Object[]{capture, executor, callback});
        if (lastFrame != null) {
            deliver();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
        lastFrame = data;
        deliver();
    }

    private void deliver() {
        android.hardware.Camera.Size size = device.getParameters().getPreviewSize();
        List<Object[]> captures = new ArrayList<>(pendingCaptures);
        pendingCaptures.clear();
        final Bitmap bitmap = captures.isEmpty() ? null : nv21ToBitmap(lastFrame, size.width, size.height);
        for (Object[] request : captures) {
            final int rotation = relativeRotation(((ImageCapture) request[0]).targetRotation);
            final ImageCapture.OnImageCapturedCallback callback = (ImageCapture.OnImageCapturedCallback) request[2];
            ((Executor) request[1]).execute(() -> callback.onCaptureSuccess(new Image(bitmap, rotation)));
        }
    }

    /** Stops the camera; captures still waiting for a frame fail. */
    void release() {
        provider.cameras.remove(this);
        device.setPreviewCallback(null);
        device.stopPreview();
        device.release();
        for (UseCase useCase : useCases) {
            if (useCase.camera == this) {
                useCase.camera = null;
            }
        }
        for (Object[] request : pendingCaptures) {
            final ImageCapture.OnImageCapturedCallback callback = (ImageCapture.OnImageCapturedCallback) request[2];
            ((Executor) request[1]).execute(() -> callback.onError(new ImageCaptureException("Camera is closed")));
        }
        pendingCaptures.clear();
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
        // Only ON_DESTROY releases the camera here, whereas CameraX also stops the camera on
        // ON_STOP and starts it again on ON_START.
        if (event == Lifecycle.Event.ON_DESTROY && provider.cameras.contains(this)) {
            release();
        }
    }

    private static int degrees(int surfaceRotation) {
        switch (surfaceRotation) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    /** Clockwise degrees that turn a sensor image upright at the given target rotation. */
    private int relativeRotation(int targetRotation) {
        int target = degrees(targetRotation);
        return front ? (sensorOrientation + target) % 360 : (sensorOrientation - target + 360) % 360;
    }

    static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = nv21[y * width + x] & 0xff;
                int uv = frameSize + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(lum + (int) (1.402f * v));
                int g = clamp(lum - (int) (0.344f * u + 0.714f * v));
                int b = clamp(lum + (int) (1.772f * u));
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }

    private static final class Image implements ImageProxy, ImageInfo {
        private final Bitmap bitmap;
        private final int rotation;

        Image(Bitmap bitmap, int rotation) {
            this.bitmap = bitmap;
            this.rotation = rotation;
        }

        @Override
        public Bitmap toBitmap() {
            return bitmap;
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public int getRotationDegrees() {
            return rotation;
        }

        /**
         * Closing does nothing here, whereas in CameraX it releases the image's buffer.
         */
        @Override
        public void close() {
        }
    }
}

/*
 * Opens the android.hardware.Camera facing the chosen side, with the supported preview size
 * nearest the requested one. It derives the frame rotation from the display rotation and hands
 * four NV21 buffers to the camera, whose frames go to frameLoop. Three locks are used:
 * frameLoop.lock for the loop's active flag and pending frame, this object for the camera and
 * flash state, and frameLock for the processor. stop ends the loop and joins the processing thread
 * before releasing the camera, and release also closes the processor's scanner. The torch state
 * survives a reopen through torchEnabled.
 */
package scanner.barcode.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import app.logging.LogManager;
import app.logging.Logger;

import com.google.android.gms.common.images.Size;
import com.milerio.android.mlkitscanner.mlkit.common.GraphicOverlay;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.List;

import scanner.barcode.ui.ActivityRef;
import scanner.barcode.ui.FrameProcessor;
import scanner.barcode.ui.detect.BarcodeProcessor;

/**
 * Opens a camera (android.hardware.Camera) with the preview size nearest the requested one and
 * feeds its NV21 preview frames through the frame loop to the processor. CameraSourcePreview starts
 * the preview and the processing thread.
 */
public class CameraSource {

  public static final Logger logger = LogManager.getLogger("mlks:CameraSource");

  public final ScannerActivity activity;
  public final GraphicOverlay overlay;
  public final int requestedWidth;
  public final int requestedHeight;
  /**
   * Lock taken in release around closing the processor.
   */
  public final Object frameLock = new Object();
  public final FrameLoop frameLoop = new FrameLoop(this);
  /** Each callback buffer with the ByteBuffer that wraps it. */
  public final IdentityHashMap<byte[], ByteBuffer> buffers = new IdentityHashMap<>();
  /**
   * createCamera returns the new camera without storing it here; stop and setFlashMode act on
   * whatever camera this field holds.
   */
  public Camera camera;
  /**
   * Joined by stop so that no frame is processed while the camera is released.
   */
  public Thread processingThread;
  public ActivityRef activityRef;
  public FrameProcessor processor;
  /**
   * Set by createCamera to the chosen preview size.
   */
  public Size previewSize;
  /** Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
  public int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
  /** Rotation of the frames in degrees. */
  public int rotation;
  public boolean torchEnabled;
  public String flashMode = Camera.Parameters.FLASH_MODE_OFF;

  public CameraSource(ScannerActivity activity, GraphicOverlay overlay, int requestedWidth,
      int requestedHeight) {
    this.activity = activity;
    this.overlay = overlay;
    this.requestedWidth = requestedWidth;
    this.requestedHeight = requestedHeight;
  }

  public void setFacing(int facing) {
    this.facing = facing;
  }

  public Camera createCamera() throws IOException {
    // Takes the first camera whose facing matches; if none matches, cameraId stays -1 and an
    // IOException is thrown.
    int cameraId = -1;
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == facing) {
        cameraId = i;
        break;
      }
    }
    if (cameraId == -1) {
      throw new IOException("Could not find requested camera.");
    }
    Camera newCamera = Camera.open(cameraId);
    Camera.Parameters parameters = newCamera.getParameters();

    Camera.Size best = null;
    int bestDiff = Integer.MAX_VALUE;
    for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
      // Distance is the sum of the width and height gaps. For a 1280x720 request, 1280x960 scores
      // 240 and 1920x1080 scores 1000, so 1280x960 is chosen. Ties keep the earlier size because
      // the comparison is strict.
      int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
      if (diff < bestDiff) {
        best = size;
        bestDiff = diff;
      }
    }
    if (best == null) {
      // The opened camera is released before throwing so it is not left held.
      newCamera.release();
      throw new IOException("Could not find suitable preview size.");
    }
    previewSize = new Size(best.width, best.height);
    parameters.setPreviewSize(best.width, best.height);
    parameters.setPreviewFormat(ImageFormat.NV21);

    int degrees = 0;
    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    // Display rotation constants become degrees; ROTATION_0 and any other value give 0.
    switch (windowManager.getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      default:
        break;
    }
    int displayAngle;
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // Front camera with sensor orientation 270 on a display at 0: rotation 270 and display angle
      // 90. At display 90: rotation 0 and angle 0.
      rotation = (info.orientation + degrees) % 360;
      // the front camera's preview is mirrored
      displayAngle = (360 - rotation) % 360;
    } else {
      // Back camera with orientation 90: display 0 gives rotation 90; display 90 gives
      // (90-90+360)%360 = 0.
      rotation = (info.orientation - degrees + 360) % 360;
      displayAngle = rotation;
    }
    newCamera.setDisplayOrientation(displayAngle);

    List<String> focusModes = parameters.getSupportedFocusModes();
    // Continuous video focus is set only where supported; otherwise the camera keeps its default
    // focus mode.
    if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }
    // a torch that was on comes on again when the camera is reopened (resume, camera switch)
    List<String> flashModes = parameters.getSupportedFlashModes();
    // The torch is re-applied only if the camera supports it.
    if (torchEnabled && flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }
    newCamera.setParameters(parameters);

    // NV21 holds 12 bits a pixel; four buffers let the camera go on while one frame is processed
    int bufferSize = best.width * best.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
    // The map then holds only the arrays given to this camera. Keys are compared by identity, so a
    // callback's array finds its own ByteBuffer.
    buffers.clear();
    newCamera.setPreviewCallbackWithBuffer(frameLoop);
    for (int i = 0; i < 4; i++) {
      byte[] data = new byte[bufferSize];
      buffers.put(data, ByteBuffer.wrap(data));
      newCamera.addCallbackBuffer(data);
    }
    return newCamera;
  }

  public void stop() {
    // Clearing active and the pending frame under the loop's lock and calling notifyAll wakes any
    // thread waiting on that lock, so the loop can see it has ended before the join below.
    synchronized (frameLoop.lock) {
      frameLoop.active = false;
      frameLoop.pendingFrame = null;
      frameLoop.lock.notifyAll();
    }
    if (processingThread != null) {
      try {
        processingThread.join();
      } catch (InterruptedException e) {
        // An interrupted join is only logged, and the camera is still released.
        logger.logDebug("Frame processing thread interrupted on release.");
      }
      processingThread = null;
    }
    synchronized (this) {
      if (camera != null) {
        // Stops the preview, detaches the callback and display, then releases. Nulling the field
        // makes later stop and setFlashMode calls no-ops.
        camera.stopPreview();
        camera.setPreviewCallbackWithBuffer(null);
        try {
          camera.setPreviewDisplay(null);
        } catch (IOException e) {
          logger.logWarning("Failed to clear camera preview", e);
        }
        camera.release();
        camera = null;
      }
      buffers.clear();
    }
  }

  public void release() {
    stop();
    // Runs after stop has joined the processing thread, so the scanner is closed when no frame can
    // still be using it.
    synchronized (frameLock) {
      if (processor != null) {
        ((BarcodeProcessor) processor).scanner.close();
      }
    }
  }

  public void turnOnTorch() {
    setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
  }

  public void toggleFlash() {
    // The next mode is chosen from torchEnabled. With no camera open, setFlashMode returns early,
    // torchEnabled is unchanged and the settings receive the old value.
    setFlashMode(torchEnabled ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
    if (activityRef != null) {
      activityRef.activity.settings.torchOn = torchEnabled;
    }
  }

  private void setFlashMode(String mode) {
    synchronized (this) {
      if (camera == null) {
        return;
      }
      Camera.Parameters parameters = camera.getParameters();
      parameters.setFlashMode(mode);
      camera.setParameters(parameters);
      flashMode = mode;
      // torchEnabled follows the mode last set, and createCamera reads it when it reopens the
      // camera.
      torchEnabled = Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
    }
  }
}

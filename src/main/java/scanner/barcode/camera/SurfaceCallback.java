package scanner.barcode.camera;

import android.view.SurfaceHolder;

import com.milerio.android.mlkitscanner.mlkit.common.CameraSourcePreview;

/**
 * Tells the preview when its surface can take the camera picture, and starts the camera then if a
 * start was requested.
 */
public class SurfaceCallback implements SurfaceHolder.Callback {

  public final CameraSourcePreview preview;

  // the second parameter only marks this constructor
  public SurfaceCallback(CameraSourcePreview preview, Object marker) {
    this.preview = preview;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    preview.surfaceReady = true;
    try {
      preview.startIfReady();
    } catch (Exception e) {
      CameraSourcePreview.logger.logWarning("Could not start camera source.", e);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    preview.surfaceReady = false;
  }
}

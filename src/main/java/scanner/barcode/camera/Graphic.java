package scanner.barcode.camera;

import android.graphics.Canvas;
import android.hardware.Camera;

import com.milerio.android.mlkitscanner.mlkit.common.GraphicOverlay;

/**
 * Something drawn on the overlay. Maps frame coordinates to view coordinates with the overlay's
 * scale factors and mirrors x for the front camera.
 */
public abstract class Graphic {

  public final GraphicOverlay overlay;

  public Graphic(GraphicOverlay overlay) {
    this.overlay = overlay;
  }

  public abstract void draw(Canvas canvas);

  public float translateX(float x) {
    float scaled = x * overlay.widthScaleFactor;
    // the front camera's preview is a mirror image
    return overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? overlay.getWidth() - scaled : scaled;
  }

  public float translateY(float y) {
    return y * overlay.heightScaleFactor;
  }
}

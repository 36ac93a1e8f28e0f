package scanner.barcode.camera;

import android.graphics.Canvas;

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
    // facing 1 is the front camera, whose preview is a mirror image
    return overlay.facing == 1 ? overlay.getWidth() - scaled : scaled;
  }

  public float translateY(float y) {
    return y * overlay.heightScaleFactor;
  }
}

package scanner.barcode.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.milerio.android.mlkitscanner.mlkit.common.GraphicOverlay;

/**
 * Holds the bitmap of the last detected frame; results take their scan image from it. The overlay
 * keeps it but never draws it.
 */
public class CameraImageGraphic extends Graphic {

  public final Bitmap bitmap;

  public CameraImageGraphic(GraphicOverlay overlay, Bitmap bitmap) {
    super(overlay);
    this.bitmap = bitmap;
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.drawBitmap(bitmap, null, new Rect(0, 0, overlay.getWidth(), overlay.getHeight()), null);
  }
}

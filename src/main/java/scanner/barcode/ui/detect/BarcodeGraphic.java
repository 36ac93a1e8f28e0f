/*
 * Draws one detected barcode's box on the overlay. A negative trackingId gives a yellow outline;
 * an id of zero or more gives a thicker magenta box with a 1-based number. The success listener
 * creates these graphics and refreshes barcode, trackingId and lastSeen on each sighting. It
 * removes a graphic once lastSeen is 250 ms old. getBounds returns the same box in view
 * coordinates with left and right ordered.
 */
package scanner.barcode.ui.detect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import com.google.mlkit.vision.barcode.Barcode;
import com.milerio.android.mlkitscanner.mlkit.common.GraphicOverlay;

import scanner.barcode.camera.Graphic;

/**
 * Graphic instance for rendering barcode position, size, and ID within an
 * associated graphic overlay view.
 */
public class BarcodeGraphic extends Graphic {

  public final Paint outlinePaint;
  public final Paint highlightPaint;
  public final Paint textPaint;
  public Barcode barcode;
  public int trackingId;
  /**
   * Uptime in milliseconds of the last frame that contained this value.
   */
  public long lastSeen;

  public BarcodeGraphic(GraphicOverlay overlay, Barcode barcode, int trackingId) {
    super(overlay);

    this.barcode = barcode;
    this.outlinePaint = new Paint();
    this.outlinePaint.setColor(Color.YELLOW);
    this.outlinePaint.setStyle(Paint.Style.STROKE);
    this.outlinePaint.setStrokeWidth(4.0f);
    this.lastSeen = SystemClock.elapsedRealtime();
    this.trackingId = trackingId;
    this.highlightPaint = new Paint();
    this.highlightPaint.setColor(Color.MAGENTA);
    this.highlightPaint.setStyle(Paint.Style.STROKE);
    this.highlightPaint.setStrokeWidth(8.0f);
    this.textPaint = new Paint();
    this.textPaint.setColor(Color.MAGENTA);
    this.textPaint.setTextSize(54.0f);
  }

  @Override
  public void draw(Canvas canvas) {
    if (barcode == null) {
      throw new IllegalStateException("Attempting to draw a null barcode.");
    }

    // Draws the bounding box around the BarcodeBlock.
    RectF rect = new RectF(barcode.getBoundingBox());
    // Box corners are mapped from image coordinates to overlay coordinates.
    rect.left = translateX(rect.left);
    rect.top = translateY(rect.top);
    rect.right = translateX(rect.right);
    rect.bottom = translateY(rect.bottom);

    // Example: trackingId 0 draws the label "1".
    boolean hasValue = trackingId >= 0;
    if (hasValue) {
      canvas.drawRect(rect, highlightPaint);
      canvas.drawText(String.valueOf(trackingId + 1), rect.left, rect.bottom, textPaint);
    } else {
      canvas.drawRect(rect, outlinePaint);
    }
  }

  public RectF getBounds() {
    RectF rect = new RectF(barcode.getBoundingBox());
    rect.left = translateX(rect.left);
    rect.top = translateY(rect.top);
    rect.right = translateX(rect.right);
    rect.bottom = translateY(rect.bottom);
    // If translation leaves left greater than right, the two are swapped; for example, left 300
    // and right 100 become 100 and 300, giving a non-negative width.
    if (rect.left > rect.right) {
      float temp = rect.left;
      rect.left = rect.right;
      rect.right = temp;
    }
    return rect;
  }

  public String getRawValue() {
    return barcode.getRawValue();
  }

}

/*
 * Draws detection graphics over the camera preview and turns short, still taps into selection
 * changes on the barcodes shown. The graphics list, the selected barcode list and the preview size
 * are read and changed under lock, which ScannerActivity also takes when it copies or fills the
 * selection. onDraw works out scale factors from the view size and the preview size given by
 * setCameraInfo. onTouch records the down point and, on a short release, builds a hit square that
 * handleTap tests against each barcode graphic. In modes 1 and 4 a tap hands the selection
 * straight to ScannerActivity, and setSelectMode copies the mode as a name into that activity's
 * settings.
 */
package com.milerio.android.mlkitscanner.mlkit.common;

import android.content.Context;
import android.hardware.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.logging.LogManager;
import scanner.barcode.camera.CameraImageGraphic;
import scanner.barcode.camera.Graphic;
import scanner.barcode.camera.MlkitBarcodeResult;
import scanner.barcode.camera.SelectionModeListener;
import scanner.barcode.ui.ActivityHolder;
import scanner.barcode.ui.ScanSettings;
import scanner.barcode.ui.detect.BarcodeGraphic;
import app.license.ScanImage;

import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GraphicOverlay extends View implements View.OnTouchListener {
   /**
    * Guards graphics, selectedBarcodes and the preview size fields.
    */
   public final Object lock = new Object();
   public int previewWidth;
   /**
    * Ratio of view size to preview size, recomputed in onDraw. It stays 1 until a non-zero preview
    * size is set.
    */
   public float widthScaleFactor = 1.0F;
   public int previewHeight;
   public float heightScaleFactor = 1.0F;
   public int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
   public final List graphics = new ArrayList();
   /**
    * Added to the clock at each tap to give tapTimeoutAt.
    */
   public int tapTimeoutMs = 500;
   public final Paint paint = new Paint();
   /**
    * -1 means there is no pending tap deadline.
    */
   public long tapTimeoutAt = -1L;
   public float touchDownX;
   public float touchDownY;
   public SelectionModeListener modeListener;
   /**
    * 1 is single, 2 is multiple, 4 is first-single, and any other value is treated as first, as
    * mapped in setSelectMode.
    */
   public int selectionMode;
   /**
    * When set, its bitmap is attached to each barcode selected by a tap.
    */
   public CameraImageGraphic selectionSource;
   /**
    * Selected barcode results in the order they were picked. Each entry's rawValue is its key in
    * findSelectedIndex.
    */
   public ArrayList selectedBarcodes;
   public RectF tapRect;
   public int timeFrameBarcodeDetection;
   public String stableValue;
   public long stableSince;

   static {
      // Creates the class logger; the instance is not kept.
      LogManager.getLogger("mlks:GraphicOverlay");
   }

   public GraphicOverlay(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Starts in mode 4 until setSelectMode is called.
      this.selectionMode = 4;
      this.selectedBarcodes = new ArrayList();
      this.timeFrameBarcodeDetection = 500;
      this.stableValue = null;
      this.stableSince = -1L;
      this.paint.setColor(Color.BLACK);
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(8.0F);
      this.setOnTouchListener(this);
   }

   public void clear() {
      synchronized (this.lock) {
         this.graphics.clear();
      }
      this.postInvalidate();
   }

   /**
    * Linear search that returns the first index whose rawValue equals value, or -1. With duplicate
    * values only the first can be found. The lock is reentrant, so handleTap can call this while
    * it already holds the lock.
    */
   public int findSelectedIndex(String value) {
      synchronized (this.lock) {
         for (int i = 0; i < this.selectedBarcodes.size(); i++) {
            if (((MlkitBarcodeResult) this.selectedBarcodes.get(i)).rawValue.equals(value)) {
               return i;
            }
         }
         return -1;
      }
   }

   public final void handleTap() {
      synchronized (this.lock) {
         Iterator iterator = this.graphics.iterator();
         boolean handled = false;
         // Toggles the selection of the first barcode hit by the tap.
         while (iterator.hasNext()) {
            Graphic graphic = (Graphic) iterator.next();
            if (!(graphic instanceof BarcodeGraphic)) {
               continue;
            }
            BarcodeGraphic barcodeGraphic = (BarcodeGraphic) graphic;
            // Only barcode graphics whose bounds overlap the tap square are candidates.
            if (!RectF.intersects(barcodeGraphic.getBounds(), this.tapRect)) {
               continue;
            }
            // A non-negative trackingId marks a graphic as selected, so the tap deselects it.
            // Otherwise its barcode is added along with a snapshot of the current camera image, if
            // there is one.
            if (barcodeGraphic.trackingId >= 0) {
               int index = this.findSelectedIndex(barcodeGraphic.getRawValue());
               if (index != -1) {
                  this.selectedBarcodes.remove(index);
               }
            } else {
               this.selectedBarcodes.add(new MlkitBarcodeResult(barcodeGraphic.barcode,
                  this.selectionSource != null ? new ScanImage(this.selectionSource.bitmap) : null));
            }
            // trackingId becomes the new selection index, or -1 after a removal, and the check
            // above reads it on the next tap.
            barcodeGraphic.trackingId = this.findSelectedIndex(barcodeGraphic.getRawValue());
            int mode = this.selectionMode;
            // Single and first-single modes return the selection at once. scanCurrentSelection
            // takes the same reentrant lock this method already holds.
            if (mode == 1 || mode == 4) {
               ((ScannerActivity) this.getContext()).scanCurrentSelection();
            }
            handled = true;
            break;
         }
         if (handled) {
            // The deadline set in onTouch is cleared only when the tap hit a barcode. A tap on
            // empty space leaves it set.
            this.tapTimeoutAt = -1L;
         }
      }
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      synchronized (this.lock) {
         // A zero preview size would divide by zero, so the factors keep their last values until
         // setCameraInfo gives a size. Example: a 1080x1440 view and a 480x640 preview give 2.25
         // for both.
         if (this.previewWidth != 0 && this.previewHeight != 0) {
            this.widthScaleFactor = (float) this.getWidth() / (float) this.previewWidth;
            this.heightScaleFactor = (float) this.getHeight() / (float) this.previewHeight;
         }

         for (Graphic graphic : (List<Graphic>) this.graphics) {
            // Camera image graphics stay in the list but are never drawn here.
            if (!(graphic instanceof CameraImageGraphic)) {
               graphic.draw(canvas);
            }
         }
      }
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      int action = event.getAction();
      // Actions other than down and up are not consumed.
      if (action != MotionEvent.ACTION_DOWN) {
         if (action != MotionEvent.ACTION_UP) {
            return false;
         } else if (event.getEventTime() - event.getDownTime() >= 500L) {
            // A press held for 500 ms or more is consumed without selecting anything.
            return true;
         } else {
            int touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
            // Movement smaller than the touch slop on both axes counts as a tap.
            if (Math.abs(this.touchDownX - event.getX()) < (float) touchSlop && Math.abs(this.touchDownY - event.getY()) < (float) touchSlop) {
               // The hit area is a 10 mm square centred on the touch point.
               float halfSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10.0F, this.getResources().getDisplayMetrics()) / 2.0F;
               this.tapTimeoutAt = SystemClock.elapsedRealtime() + (long) this.tapTimeoutMs;
               this.tapRect = new RectF(event.getX() - halfSize, event.getY() - halfSize, event.getX() + halfSize, event.getY() + halfSize);
               this.handleTap();
            }

            return true;
         }
      } else {
         // The down position is kept to measure movement at release. Returning true here is what
         // lets the view receive the matching up event.
         this.touchDownX = event.getX();
         this.touchDownY = event.getY();
         return true;
      }
   }

   /**
    * Receives the preview size already turned for orientation. The invalidate is posted, so a
    * caller off the UI thread can use this method.
    */
   public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
      synchronized (this.lock) {
         this.previewWidth = previewWidth;
         this.previewHeight = previewHeight;
         this.facing = facing;
      }
      this.postInvalidate();
   }

   public void setOnSelectionModeSet(SelectionModeListener listener) {
      this.modeListener = listener;
   }

   /**
    * The listener is cast to ActivityHolder, and the mode's name is written into that activity's
    * settings so that saved state carries it. For example, 2 gives SELECT_MODE_MULTIPLE, and 3 or
    * any unknown value gives SELECT_MODE_FIRST.
    */
   public void setSelectMode(int mode) {
      this.selectionMode = mode;
      SelectionModeListener listener = this.modeListener;
      if (listener != null) {
         ActivityHolder holder = (ActivityHolder) listener;
         ScanSettings settings = holder.activity.settings;
         String modeName;
         if (mode != 1) {
            if (mode != 2) {
               if (mode != 4) {
                  modeName = "SELECT_MODE_FIRST";
               } else {
                  modeName = "SELECT_MODE_FIRST_SINGLE";
               }
            } else {
               modeName = "SELECT_MODE_MULTIPLE";
            }
         } else {
            modeName = "SELECT_MODE_SINGLE";
         }

         settings.selectMode = modeName;
      }

   }

   /**
    * Stores the detection wait time taken from the activity's settings.
    */
   public void setTimeFrameForDetection(int timeFrame) {
      this.timeFrameBarcodeDetection = timeFrame;
   }
}

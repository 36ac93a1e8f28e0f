/*
 * Handles a successful barcode scan of one frame. Under the overlay's lock it matches each
 * detected barcode to the overlay graphic that shows the same raw value, or adds a new graphic,
 * and then drops graphics that have gone unseen. It also updates the activity's detected flag and
 * controls and, in selection modes 3 and 4, collects a result. After the lock it redraws, hands
 * any results to the activity and calls processPending, so the frame queued during this detection
 * runs next.
 */
package scanner.barcode.ui;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import app.license.ScanImage;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.Barcode;

import com.milerio.android.mlkitscanner.mlkit.common.GraphicOverlay;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import scanner.barcode.camera.CameraImageGraphic;
import scanner.barcode.camera.FrameMetadata;
import scanner.barcode.camera.Graphic;
import scanner.barcode.camera.MlkitBarcodeResult;
import scanner.barcode.ui.detect.BarcodeGraphic;

public class DetectionSuccessListener implements OnSuccessListener<Object> {

  public final FrameProcessor processor;

  /**
   * Bitmap made from the frame, or null when conversion failed; it becomes the overlay's selection
   * source and the image attached to results.
   */
  public final Bitmap bitmap;
  public final FrameMetadata frameSize;
  public final GraphicOverlay overlay;

  public DetectionSuccessListener(FrameProcessor processor, Bitmap bitmap, FrameMetadata frameSize,
      GraphicOverlay overlay) {
    this.processor = processor;
    this.bitmap = bitmap;
    this.frameSize = frameSize;
    this.overlay = overlay;
  }

  @Override
  public void onSuccess(Object detected) {
    // ML Kit delivers a list of Barcode objects; an empty list still prunes stale graphics and
    // resets the waiting state of mode 4.
    List barcodes = (List) detected;
    CameraImageGraphic imageGraphic;
    if (this.bitmap != null) {
      imageGraphic = new CameraImageGraphic(overlay, this.bitmap);
    } else {
      imageGraphic = null;
    }
    ArrayList<MlkitBarcodeResult> results = new ArrayList<>();
    synchronized (overlay.lock) {
      Iterator iterator = barcodes.iterator();
      while (iterator.hasNext()) {
        Barcode barcode = (Barcode) iterator.next();
        boolean found = false;
        // update the graphic that already shows this value
        for (Graphic graphic : (List<Graphic>) overlay.graphics) {
          if (!(graphic instanceof BarcodeGraphic)) {
            continue;
          }
          BarcodeGraphic barcodeGraphic = (BarcodeGraphic) graphic;
          if (!barcodeGraphic.getRawValue().equals(barcode.getRawValue())) {
            continue;
          }
          barcodeGraphic.lastSeen = SystemClock.elapsedRealtime();
          barcodeGraphic.barcode = barcode;
          // In selection mode 2 the id is the value's index from findSelectedIndex, otherwise -1,
          // which BarcodeGraphic draws as a plain yellow outline.
          barcodeGraphic.trackingId =
              overlay.selectionMode == 2 ? overlay.findSelectedIndex(barcode.getRawValue()) : -1;
          found = true;
          break;
        }
        if (!found) {
          overlay.graphics.add(new BarcodeGraphic(overlay, barcode,
              overlay.selectionMode == 2 ? overlay.findSelectedIndex(barcode.getRawValue()) : -1));
        }
      }

      // drop graphics of barcodes not seen for 250 ms
      ArrayList<Graphic> stale = new ArrayList<>();
      for (Graphic graphic : (List<Graphic>) overlay.graphics) {
        if (!(graphic instanceof BarcodeGraphic)) {
          continue;
        }
        BarcodeGraphic barcodeGraphic = (BarcodeGraphic) graphic;
        // Example: lastSeen 1000 and now 1250 gives 250, so the graphic is removed; graphics
        // refreshed above have an age near zero.
        if (SystemClock.elapsedRealtime() - barcodeGraphic.lastSeen >= 250L) {
          stale.add(graphic);
        }
      }
      overlay.graphics.removeAll(stale);

      // Two or more graphics set barcodesDetected only in single select mode; fewer graphics clear
      // it whatever the mode.
      if (overlay.graphics.size() >= 2) {
        ScannerActivity activity = (ScannerActivity) overlay.getContext();
        if (TextUtils.equals(activity.settings.selectMode, "SELECT_MODE_SINGLE")) {
          activity.settings.barcodesDetected = true;
          activity.updateControls();
        }
      } else {
        ScannerActivity activity = (ScannerActivity) overlay.getContext();
        activity.settings.barcodesDetected = false;
        activity.updateControls();
      }

      overlay.selectionSource = imageGraphic;
      // Mode 3 returns the first barcode of the frame at once.
      if (overlay.selectionMode == 3 && !barcodes.isEmpty()) {
        results.add(new MlkitBarcodeResult((Barcode) barcodes.get(0),
            overlay.selectionSource != null ? new ScanImage(overlay.selectionSource.bitmap) : null));
      } else if (overlay.selectionMode == 4 && !barcodes.isEmpty()) {
        // With several barcodes, any raw value that differs from a non-null first value switches
        // the overlay to mode 1; identical values leave the wait as it is.
        if (barcodes.size() >= 2) {
          String first = ((Barcode) barcodes.get(0)).getRawValue();
          for (int i = 0; i < barcodes.size(); i++) {
            if (first != null && !first.equals(((Barcode) barcodes.get(i)).getRawValue())) {
              overlay.setSelectMode(1);
            }
          }
        } else if (overlay.stableSince == -1L) {
          // first sight of a single value: start waiting
          overlay.stableValue = ((Barcode) barcodes.get(0)).getRawValue();
          overlay.stableSince = SystemClock.elapsedRealtime();
        } else if (!overlay.stableValue.equals(((Barcode) barcodes.get(0)).getRawValue())) {
          overlay.setSelectMode(1);
        } else if (overlay.stableSince + overlay.timeFrameBarcodeDetection <= SystemClock.elapsedRealtime()) {
          results.add(new MlkitBarcodeResult((Barcode) barcodes.get(0),
              overlay.selectionSource != null ? new ScanImage(overlay.selectionSource.bitmap) : null));
        }
      } else if (overlay.selectionMode == 4 && barcodes.isEmpty()) {
        // A frame with no barcode resets the wait, so the next single value starts a fresh
        // interval.
        overlay.stableValue = null;
        overlay.stableSince = -1L;
      }
      // Until tapTimeoutAt has passed, graphics are cleared on every frame.
      if (overlay.tapTimeoutAt >= SystemClock.elapsedRealtime()) {
        overlay.clear();
      }
    }
    // Redrawing and returning results happen after the lock is released.
    overlay.postInvalidate();
    if (!results.isEmpty()) {
      ((ScannerActivity) overlay.getContext()).returnResult(results);
    }
    // Runs last, so the pending frame, if any, starts only once this frame is fully handled.
    this.processor.processPending(this.overlay);
  }
}

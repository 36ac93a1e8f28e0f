package scanner.barcode.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.google.mlkit.vision.common.InputImage;
import com.milerio.android.mlkitscanner.mlkit.common.GraphicOverlay;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import scanner.barcode.camera.BitmapUtils;
import scanner.barcode.camera.FrameMetadata;
import scanner.barcode.ui.detect.BarcodeProcessor;

/**
 * A processor to run the barcode detector.
 */
public abstract class FrameProcessor {

  /**
   * The last pair is the frame handed to detection; the pending pair waits for the next
   * processPending call.
   */
  public ByteBuffer lastBuffer;
  public FrameMetadata lastSize;
  public ByteBuffer pendingBuffer;
  public FrameMetadata pendingSize;

  /**
   * Converts the frame in the buffer into a bitmap and runs barcode detection on it.
   */
  public final void processFrame(ByteBuffer data, FrameMetadata frameSize,
      GraphicOverlay overlay) {

    data.rewind(); // the data must be at the beginning
    int size = data.limit();
    byte[] dataArray = new byte[size];
    data.get(dataArray, 0, size);
    Bitmap bitmap;
    try {
      YuvImage yuvImage =
          new YuvImage(dataArray, IMAGE_FORMAT, frameSize.width, frameSize.height, null);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // The whole frame is compressed at JPEG quality 80 of 100.
      yuvImage.compressToJpeg(new Rect(0, 0, frameSize.width, frameSize.height), 80, stream);
      Bitmap decoded = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
      stream.close();
      Matrix matrix = new Matrix();
      // Mirroring is applied after rotation, so it flips the already rotated image horizontally.
      matrix.postRotate(frameSize.rotation);
      // Any facing other than the back camera is mirrored.
      if (frameSize.cameraFacing != Camera.CameraInfo.CAMERA_FACING_BACK) {
        // mirror the image
        matrix.postScale(-1.0f, 1.0f);
      }
      bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(),
          matrix, true);
    } catch (Exception e) {
      BitmapUtils.logger.logError("Error: " + e.getMessage(), e);
      bitmap = null;
    }

    final int frameWidth = frameSize.width;
    final int frameHeight = frameSize.height;
    final int rotation = frameSize.rotation;

    final InputImage image =
        InputImage.fromByteBuffer(data, frameWidth, frameHeight, rotation, IMAGE_FORMAT);

    ((BarcodeProcessor) this).scanner.process(image)
        .addOnSuccessListener(new DetectionSuccessListener(this, bitmap, frameSize, overlay))
        .addOnFailureListener(new DetectionFailureListener(this, overlay));
  }

  /**
   * Queues a camera frame. It is detected at once when no detection is running, else it waits as
   * the pending frame (replacing an older one) until the running detection ends.
   */
  public synchronized void process(ByteBuffer data, FrameMetadata frameSize, GraphicOverlay overlay) {
    this.pendingBuffer = data;
    this.pendingSize = frameSize;
    if (this.lastBuffer == null && this.lastSize == null) {
      processPending(overlay);
    }
  }

  /**
   * Called to process the next available frame.
   */
  public final void processPending(GraphicOverlay overlay) {
    // Taking and clearing the pending frame under one lock hands each frame out once.
    synchronized (this) {
      final ByteBuffer buffer = this.pendingBuffer;
      final FrameMetadata size = this.pendingSize;
      this.lastBuffer = buffer;
      this.lastSize = size;
      this.pendingBuffer = null;
      this.pendingSize = null;

      // With nothing pending the last fields become null and the chain stops until a new frame is
      // queued.
      if (buffer != null && size != null) {
        processFrame(buffer, size, overlay);
      }
    }
  }

  /**
   * Both the JPEG conversion and the detector input treat the buffer as NV21.
   */
  private static final int IMAGE_FORMAT = ImageFormat.NV21;

}

package c.c.d.a.a.capture;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import app.logging.LogManager;
import app.logging.Logger;

import com.google.zxing.ReaderException;
import com.milerio.zxing.client.android.activity.CaptureExampleActivity;

/**
 * Decode loop on its looper. Message 0 restarts the preview, 1 requests a frame, 3 delivers one
 * and 2 refocuses the camera. It starts in WAITING, so frames are ignored until a restart sets RUNNING.
 */
public class DecodeHandler extends Handler {
	public static Logger logger = LogManager.getLogger("Acme SimpleBarcodeDecoder");
	public MultiFormatReader decoder;
	public DecoderState state;
	public CameraManager cameraManager;
	public int restartCount;
	public CaptureSkeletonDelegate delegate;

	public DecodeHandler(CaptureSkeletonDelegate delegate, CameraManager cameraManager, MultiFormatReader decoder) {
		this.decoder = decoder;
		this.cameraManager = cameraManager;
		this.delegate = delegate;
		this.state = DecoderState.WAITING;
		this.restartCount = 0;
		cameraManager.startPreview();
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 0 always passes, so a restart works from any state. Frames still in flight after
		// pause or a result are dropped.
		if ((msg.what == 0) || (this.state == DecoderState.RUNNING)) {
			boolean found = false;
			switch (msg.what) {
			case 0:
				this.cameraManager.startPreview();
				this.cameraManager.requestPreviewFrame(this, 1);
				this.restartCount = 0;
				break;
			case 1:
				this.cameraManager.requestPreviewFrame(this, 3);
				break;
			case 2:
				this.cameraManager.refocus();
				break;
			case 3:
				byte[] data = (byte[]) msg.obj;
				int previewWidth = msg.arg1;
				int previewHeight = msg.arg2;

				PlanarYUVLuminanceSource source = this.cameraManager.buildLuminanceSource(data, previewWidth, previewHeight);

				Result result = null;

				// A null source is logged and counts as a miss.
				BinaryBitmap bitmap = source == null ? null : new BinaryBitmap(new HybridBinarizer(source));
				if (bitmap == null) {
					logger.logError("Error while retrieving the image", null);
				} else {
					try {
						// the reader is given default hints if none were set
						result = this.decoder.decodeWithState(bitmap);
					} catch (ReaderException re) {
						result = null;
					} finally {
						// Resetting in finally keeps state from one attempt out of the next frame.
						this.decoder.reset();
					}
					if (result != null) {
						found = true;
					}
				}
				if (found) {
					// DONE ends the loop; only message 0 is handled after this.
					this.state = DecoderState.DONE;
					if (this.delegate != null) {
						int width = source.getWidth();
						int height = source.getHeight();

						// expand each luminance byte of the crop into an opaque grey ARGB pixel
						int[] pixels = new int[width * height];
						// The cropped luminance starts at 0 and moves by width per row.
						byte[] luminance = source.getMatrix();
						int inputOffset = 0;
						for (int y = 0; y < height; y++) {
							int outputOffset = y * width;
							for (int x = 0; x < width; x++) {
								// 65793 is 0x010101, so the byte is copied into red, green and
								// blue. For example, 0x80 becomes 0xFF808080.
								pixels[(outputOffset + x)] = (0xFF000000 | (luminance[(inputOffset + x)] & 0xFF) * 65793);
							}
							inputOffset += width;
						}
						Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						resultBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

						this.delegate.inactivityTimer.onActivity();

						((CaptureExampleActivity) this.delegate.host).showResult(result.getText(), resultBitmap);
					}
				}
				if (!found) {
					this.restartCount += 1;
					// restartCount resets only on message 0, so the refocus runs once, on the third miss
					// after a restart.
					if (this.restartCount == 3) {
						this.cameraManager.refocus();
					}
					// Each miss asks for the next frame, which keeps the loop going while RUNNING.
					sendEmptyMessage(1);
				}
				break;
			}
		}
	}
}

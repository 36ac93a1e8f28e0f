/*
 * Gives decode code access to the hosting activity: its handler, camera manager, viewfinder, and
 * callbacks that restart the preview or deliver a decoded result with its bitmap and scale factor.
 */
package app.barcode.scanner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;

public interface CaptureHost
{
  public abstract Handler getHandler();

  public abstract CameraManager getDecoder();

  public abstract Activity getActivity();

  public abstract void restartPreview();

  public abstract void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

  public abstract ViewfinderView getViewfinder();
}

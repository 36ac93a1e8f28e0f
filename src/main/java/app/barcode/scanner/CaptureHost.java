package app.barcode.scanner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import c.b.f.l;
import c.b.f.r.a.z.h_2;

import com.google.zxing.client.android.ViewfinderView;

public interface CaptureHost
{
  public abstract Handler getHandler();

  public abstract h_2 getDecoder();

  public abstract Activity getActivity();

  /**
   * The host decides on which thread restartPreview and handleDecode run.
   */
  public abstract void restartPreview();

  public abstract void handleDecode(l rawResult, Bitmap barcode, float scaleFactor);

  public abstract ViewfinderView getViewfinder();
}

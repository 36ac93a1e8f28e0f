/*
 * Runnable that releases the given tone generator when run; only the generator is kept.
 */
package scanner.barcode.ui;

import android.media.ToneGenerator;

import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

/**
 * Releases a tone generator.
 */
public class ToneReleaser implements Runnable {

  public final ToneGenerator releaser;

  public ToneReleaser(ScannerActivity activity, ToneGenerator toneGenerator) {
    this.releaser = toneGenerator;
  }

  @Override
  public void run() {
    // A released ToneGenerator cannot play again.
    this.releaser.release();
  }
}

package app.ocr.result;

import android.widget.ProgressBar;

import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;

/**
 * Holds the activity, progress bar and start time that a result handler needs for one scan.
 */
public class ScanSession {
    public final OCRScannerActivity activity;
    public final long startTime;
    public final ProgressBar progressBar;

    public ScanSession(OCRScannerActivity activity, long startTime, ProgressBar progressBar) {
        this.activity = activity;
        this.startTime = startTime;
        this.progressBar = progressBar;
    }
}

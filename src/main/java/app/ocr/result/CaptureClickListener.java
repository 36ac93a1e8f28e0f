/*
 * While scanning, a click shows the progress bar and takes a picture, delivered on the main thread
 * to a new ScanSession that gets the start time and the progress bar. Once the scan is finished, a
 * click finishes the activity with a null result.
 */
package app.ocr.result;

import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;

import androidx.camera.core.ImageCapture;
import androidx.core.content.ContextCompat;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;

/**
 * OnClickListener for capturing the image or finishing the result if
 * the scanner is on selection mode.
 */
public class CaptureClickListener
        implements View.OnClickListener {

    public final OCRScannerActivity activity;

    /**
     * Create new instance
     *
     * @param activity {@link OCRScannerActivity} parent
     */
    public CaptureClickListener(OCRScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.viewModel.scanFinished) {

            ImageCapture capture = activity.imageCapture;
            ProgressBar progressBar = activity.findViewById(R.id.ocr_progressBar);
            progressBar.setVisibility(View.VISIBLE);
            // elapsedRealtime is monotonic, so durations measured from it ignore wall-clock
            // changes.
            long processingStart = SystemClock.elapsedRealtime();
            capture.takePicture(ContextCompat.getMainExecutor(activity), new ScanSession(activity, processingStart, progressBar));

        } else {

            activity.finishWithResult(null);
        }
    }
}

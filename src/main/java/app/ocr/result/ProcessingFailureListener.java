package app.ocr.result;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;

/**
 * Failure listener for a processing task:
 * <p>
 * * Logs and reports the error
 * <p>
 * * Hides the progress bar
 * <p>
 * * shows a {@link Toast} telling the user that processing of the image has failed
 */
public class ProcessingFailureListener implements OnFailureListener {

    public final ScanSession session;

    public ProcessingFailureListener(ScanSession session) {
        this.session = session;
    }

    /**
     * Failure callback of the processing task. It undoes what the capture click set up.
     */
    @Override
    public void onFailure(Exception e) {
        OCRScannerActivity.LOG.logWarning("Failed to process image", e);
        FirebaseCrashlytics.getInstance().recordException(e);
        session.activity.showToast(
                R.string.mlkitocr_ocrscanneractivity_processing_failure,
                Toast.LENGTH_LONG);
        // INVISIBLE keeps the layout space of the progress bar. The selection is reset after the
        // toast.
        session.progressBar.setVisibility(View.INVISIBLE);
        session.activity.resetSelection();
    }
}

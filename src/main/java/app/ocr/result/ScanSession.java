package app.ocr.result;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ProgressBar;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitocrscanner.view.SelectionView;

/**
 * Holds the activity, progress bar and start time that a result handler needs for one scan.
 * As the capture callback it shows the taken picture for selection and has its text recognized.
 */
public class ScanSession extends ImageCapture.OnImageCapturedCallback {
    public final OCRScannerActivity activity;
    public final long startTime;
    public final ProgressBar progressBar;

    public ScanSession(OCRScannerActivity activity, long startTime, ProgressBar progressBar) {
        this.activity = activity;
        this.startTime = startTime;
        this.progressBar = progressBar;
    }

    @Override
    public void onCaptureSuccess(ImageProxy image) {
        // The picture is turned upright for the rotation the capture was taken at.
        Bitmap bitmap = image.toBitmap();
        int rotation = image.getImageInfo().getRotationDegrees();
        image.close();
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        activity.viewModel.scanFinished = true;
        SelectionView selectionView = activity.findViewById(R.id.ocr_selectionView);
        selectionView.setVisibility(View.VISIBLE);
        selectionView.setBitmap(bitmap);
        activity.updateTorchButton(-1);
        activity.updateSwitchCameraButton();
        activity.updateTriggerButton();

        ProcessingFailureListener failureListener = new ProcessingFailureListener(this);
        try {
            final TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
            recognizer
                    .process(InputImage.fromBitmap(bitmap, 0))
                    .addOnSuccessListener(new OcrResultHandler(this, selectionView))
                    .addOnFailureListener(failureListener)
                    .addOnCompleteListener(task -> recognizer.close());
        } catch (RuntimeException e) {
            // The recognizer could not be created or started (ML Kit not available).
            failureListener.onFailure(e);
        }
    }

    @Override
    public void onError(ImageCaptureException exception) {
        new ProcessingFailureListener(this).onFailure(exception);
    }
}

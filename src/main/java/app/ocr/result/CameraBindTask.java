/*
 * Once the camera provider future completes, builds preview and image capture use cases rotated to
 * the view model's orientation, stores them on the activity and binds them to its lifecycle. The
 * camera for each of up to three attempts comes from selectCameraForAttempt with attempt index 0,
 * 1 or 2. The first successful bind attaches the preview to the PreviewView and refreshes the
 * torch, switch and trigger buttons. Because future.get blocks until the provider is ready,
 * running the task before the future completes blocks the calling thread.
 */
package app.ocr.result;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;

import java.util.concurrent.ExecutionException;

/**
 * Binds the preview and image capture use cases of the camera
 * to the lifecycle of the scanner activity.
 */
public class CameraBindTask implements Runnable {

    public final OCRScannerActivity activity;
    public final ListenableFuture<ProcessCameraProvider> future;
    public final PreviewView view;

    /**
     * Constructs the task for binding the camera.
     *
     * @param activity {@link OCRScannerActivity}.
     * @param future future delivering the camera provider.
     * @param view {@link PreviewView} to attach camera preview to.
     */
    public CameraBindTask(OCRScannerActivity activity, ListenableFuture<ProcessCameraProvider> future, PreviewView view) {
        this.activity = activity;
        this.future = future;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // If the future fails or the wait is interrupted, the outer catch logs it and nothing
            // is built or bound.
            ProcessCameraProvider provider = future.get();

            // Preview
            Preview.Builder previewBuilder = new Preview.Builder();
            // Both use cases get the same rotation, so the preview and the captured image match.
            previewBuilder.setTargetRotation(activity.toSurfaceRotation(activity.viewModel.orientation));
            activity.preview = previewBuilder.build();

            // Image capture use case
            ImageCapture.Builder captureBuilder = new ImageCapture.Builder();
            captureBuilder.setTargetRotation(activity.toSurfaceRotation(activity.viewModel.orientation));
            activity.imageCapture = captureBuilder.build();

            // Try up to three cameras until binding succeeds
            boolean customCameraSelected = false;
            int attempts = 0;
            // If all three attempts fail, the loop ends without binding and activity.camera is not
            // reassigned.
            while (!customCameraSelected && attempts < 3) {
                try {
                    // A null selector is turned into an IllegalArgumentException so it is recorded
                    // and retried like a failed bind.
                    CameraSelector cameraSelector = OCRScannerActivity.selectCameraForAttempt(activity, attempts);
                    if (cameraSelector != null) {
                        // Clears any earlier binding of this provider before binding again.
                        provider.unbindAll();
                        // bind use cases to camera
                        activity.camera = provider.bindToLifecycle(activity, cameraSelector, activity.preview, activity.imageCapture);
                        activity.preview.setSurfaceProvider(this.view.getSurfaceProvider());
                        activity.updateTorchButton(activity.viewModel.lensFacing);
                        activity.updateSwitchCameraButton();
                        activity.updateTriggerButton();
                        customCameraSelected = true;
                    } else {
                        throw new IllegalArgumentException(
                                "No available camera can be found (cameraSelector=null)");
                    }
                } catch (IllegalArgumentException e) {
                    // Only IllegalArgumentException is caught here; other exceptions thrown by
                    // bindToLifecycle leave run.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    OCRScannerActivity.LOG.logWarning(
                            "Binding use cases (preview, snapshot) to lifecycle failed", e);
                }
                attempts++;
            }

        } catch (InterruptedException | ExecutionException e) {
            OCRScannerActivity.LOG.logWarning("Binding use cases (preview, snapshot) to lifecycle failed", e);
        }
    }
}

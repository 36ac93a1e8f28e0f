package app.ocr.result;

import androidx.camera.view.PreviewView;

import b.d.b.i3;
import b.d.b.m2;
import b.d.b.o1;
import b.d.b.p4.b1;
import b.d.b.p4.j1;

import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;

import java.util.concurrent.ExecutionException;

/**
 * Binds the preview and image capture use cases of the camera
 * to the lifecycle of the scanner activity.
 */
public class CameraBindTask implements Runnable {

    public final OCRScannerActivity activity;
    public final c.b.b.a.a.a_2 future;
    public final PreviewView view;

    /**
     * Constructs the task for binding the camera.
     *
     * @param activity {@link OCRScannerActivity}.
     * @param future future delivering the camera provider.
     * @param view {@link PreviewView} to attach camera preview to.
     */
    public CameraBindTask(OCRScannerActivity activity, c.b.b.a.a.a_2 future, PreviewView view) {
        this.activity = activity;
        this.future = future;
        this.view = view;
    }

    @Override
    public void run() {
        // get blocks until the provider is ready. An interrupt or a failed future ends the task
        // with nothing bound.
        try {
            b.d.c.e_2 provider = (b.d.c.e_2) future.get();

            // Preview
            i3 previewBuilder = new i3();
            // Preview and capture use the same target rotation, taken from the view model's
            // orientation.
            previewBuilder.g(activity.toSurfaceRotation(activity.viewModel.orientation));
            activity.preview = previewBuilder.e();

            // Image capture use case
            m2 captureBuilder = new m2();
            captureBuilder.g(activity.toSurfaceRotation(activity.viewModel.orientation));
            captureBuilder.a.C(j1.t, b1.OPTIONAL, 0);
            activity.imageCapture = captureBuilder.e();

            // Try up to three cameras until binding succeeds
            boolean customCameraSelected = false;
            int attempts = 0;
            // Makes up to three attempts, each passing its index to selectCameraForAttempt. A null
            // selector or a failed bind moves on to the next attempt. After three failures
            // activity.camera is left unchanged.
            while (!customCameraSelected && attempts < 3) {
                try {
                    o1 cameraSelector = OCRScannerActivity.selectCameraForAttempt(activity, attempts);
                    if (cameraSelector != null) {
                        provider.d();
                        // bind use cases to camera
                        activity.camera = provider.a(activity, cameraSelector, activity.preview, activity.imageCapture);
                        // The surface and buttons are updated only after a bind succeeds.
                        activity.preview.A(this.view.getSurfaceProvider());
                        activity.updateTorchButton(activity.viewModel.lensFacing);
                        activity.updateSwitchCameraButton();
                        activity.updateTriggerButton();
                        customCameraSelected = true;
                    } else {
                        throw new IllegalArgumentException(
                                "No available camera can be found (cameraSelector=null)");
                    }
                } catch (IllegalArgumentException e2) {
                    c.b.c.m.d_2.a().b(e2);
                    OCRScannerActivity.LOG.logWarning(
                            "Binding use cases (preview, snapshot) to lifecycle failed", e2);
                }
                attempts++;
            }

        } catch (InterruptedException | ExecutionException e) {
            OCRScannerActivity.LOG.logWarning("Binding use cases (preview, snapshot) to lifecycle failed", e);
        }
    }
}

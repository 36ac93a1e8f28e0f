// Stand-in for CameraX (androidx.camera.core.ImageCaptureException): a failed capture.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message) {
        super(message);
    }
}

// Stand-in for CameraX (androidx.camera.core.UseCase): a use case bound to one camera, with the
// target rotation (a Surface.ROTATION_* value) its output is turned to.
package androidx.camera.core;

import android.view.Surface;

public abstract class UseCase {
    public int targetRotation = Surface.ROTATION_0;
    /** Set by ProcessCameraProvider while the use case is bound. */
    public Frames camera;

    /** What a bound camera gives its use cases: the preview display and captured frames. */
    public interface Frames {
        void showPreview(Preview.SurfaceProvider provider);

        void capture(ImageCapture capture, java.util.concurrent.Executor executor, ImageCapture.OnImageCapturedCallback callback);
    }
}

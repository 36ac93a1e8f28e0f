// Stand-in for CameraX (androidx.camera.core.ImageCapture): takes a picture with the bound camera
// and hands it to a callback on the given executor.
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        if (camera == null) {
            executor.execute(() -> callback.onError(new ImageCaptureException("Not bound to a valid Camera")));
        } else {
            camera.capture(this, executor, callback);
        }
    }

    public static final class Builder {
        /**
         * Left unset, rotation stays 0 in this stub; CameraX defaults it to the default display's
         * rotation.
         */
        private int targetRotation;

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public ImageCapture build() {
            ImageCapture capture = new ImageCapture();
            capture.targetRotation = targetRotation;
            return capture;
        }
    }
}

// Stand-in for CameraX (androidx.camera.core.Preview): shows the camera picture on a surface.
package androidx.camera.core;

import android.hardware.Camera;

public final class Preview extends UseCase {
    /** Gets the camera device to show once a display surface is ready (PreviewView's provider). */
    public interface SurfaceProvider {
        void onSurfaceRequested(Camera device);
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
        if (camera != null && provider != null) {
            camera.showPreview(provider);
        }
    }

    public static final class Builder {
        private int targetRotation;

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Preview build() {
            Preview preview = new Preview();
            preview.targetRotation = targetRotation;
            return preview;
        }
    }
}

// Stand-in for CameraX (androidx.camera.core.Camera), which no registry here serves: the camera a
// ProcessCameraProvider bound use cases to, with only the members the app calls.
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();

    CameraControl getCameraControl();
}

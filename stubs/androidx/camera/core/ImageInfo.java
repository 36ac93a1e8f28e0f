// Stand-in for CameraX (androidx.camera.core.ImageInfo): metadata of a captured image.
package androidx.camera.core;

public interface ImageInfo {
    /** Clockwise degrees the image must be turned to stand upright at the target rotation. */
    int getRotationDegrees();
}

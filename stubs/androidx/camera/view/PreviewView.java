// Stand-in for CameraX (androidx.camera.view.PreviewView): a view showing the camera preview on a
// SurfaceView once its surface exists.
package androidx.camera.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.camera.core.Preview;

import java.io.IOException;

/**
 * Starts the platform camera's preview on its SurfaceView once both the camera and the surface
 * exist. Unlike the CameraX view, it does no scaling or cropping of the picture.
 */
public class PreviewView extends FrameLayout implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private Camera device;
    private boolean surfaceReady;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return camera -> {
            device = camera;
            start();
        };
    }

    private void start() {
        if (device != null && surfaceReady) {
            try {
                device.setPreviewDisplay(surfaceView.getHolder());
                device.startPreview();
            } catch (IOException | RuntimeException e) {
                Log.w("PreviewView", "Camera preview could not start", e);
            }
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceReady = true;
        start();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceReady = false;
    }
}

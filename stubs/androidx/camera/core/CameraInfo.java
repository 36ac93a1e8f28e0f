// Stand-in for CameraX (androidx.camera.core.CameraInfo): what the bound camera offers.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    boolean hasFlashUnit();

    /** 1 while the torch is on, 0 while it is off (CameraX TorchState.ON / OFF). */
    LiveData<Integer> getTorchState();
}

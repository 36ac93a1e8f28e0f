/*
 * Orders camera preview sizes by pixel area, largest first.
 */
package c.c.d.a.a.camera;

import android.hardware.Camera;

import com.milerio.zxing.client.android.camera.CameraConfigurationV14;

import java.util.Comparator;

public class PreviewSizeComparator implements Comparator {
	/**
	 * The configuration argument is not kept, so the order depends only on the sizes.
	 */
	public PreviewSizeComparator(CameraConfigurationV14 cameraConfigurationV14) {
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		Camera.Size s1 = (Camera.Size) lhs;
		Camera.Size s2 = (Camera.Size) rhs;

		int area1 = s1.height * s1.width;
		int area2 = s2.height * s2.width;

		// Comparing area2 against area1 puts larger areas first.
		return Integer.compare(area2, area1);
	}
}

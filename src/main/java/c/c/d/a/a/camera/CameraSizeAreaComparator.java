/*
 * Orders camera sizes by pixel area, largest first, when used to sort.
 */
package c.c.d.a.a.camera;

import android.hardware.Camera;

import java.util.Comparator;

public final class CameraSizeAreaComparator implements Comparator {
	@Override
	public int compare(Object a, Object b) {
		Camera.Size sizeA = (Camera.Size) a;
		Camera.Size sizeB = (Camera.Size) b;
		// Area is height times width; e.g. 640x480 gives 307200, so it sorts ahead of 320x240 at
		// 76800.
		int aPixels = sizeA.height * sizeA.width;
		int bPixels = sizeB.height * sizeB.width;
		if (bPixels < aPixels) {
			return -1;
		}
		if (bPixels > aPixels) {
			return 1;
		}
		return 0;
	}
}

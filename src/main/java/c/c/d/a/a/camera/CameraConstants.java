/*
 * Holds one camera index constant, whose value is zero.
 */
package c.c.d.a.a.camera;

import android.annotation.TargetApi;

@TargetApi(15)
public final class CameraConstants {
	public static final int DEFAULT_CAMERA_INDEX = 0;

}

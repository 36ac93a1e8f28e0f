/*
 * Stand-in for ZXing's Android sample app (com.google.zxing.client.android, not served by any registry):
 * the torch mode stored under "preferences_front_light_mode" and read by CameraManager.
 */
package com.google.zxing.client.android.camera;

public enum FrontLightMode {
    ON,
    OFF
}

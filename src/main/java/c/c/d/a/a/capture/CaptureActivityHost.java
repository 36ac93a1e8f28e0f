/*
 * Empty marker type; the delegate casts it to CaptureExampleActivity.
 */
package c.c.d.a.a.capture;

public abstract interface CaptureActivityHost {
}

package com.milerio.zxing.client.android.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import c.c.d.a.a.capture.CaptureSkeletonDelegate;
import c.c.d.a.a.capture.CaptureActivityHost;
import com.google.zxing.client.android.InactivityTimer;

/**
 * This activity opens the camera and does the actual scanning on a background thread. It draws a
 * viewfinder to help the user place the barcode correctly, shows feedback as the image processing
 * is happening, and then overlays the results when a scan is successful.
 * 
 */
public abstract class CaptureSkeletonActivity extends Activity implements CaptureActivityHost {

  /**
   * Created with the instance, before onCreate runs.
   */
  public CaptureSkeletonDelegate cameraController = new CaptureSkeletonDelegate( this, this );

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    CaptureSkeletonDelegate controller = this.cameraController;
    // Keep the screen on while scanning.
    controller.activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    controller.inactivityTimer = new InactivityTimer( controller.activity );
    controller.orientation = controller.activity.getResources().getConfiguration().orientation;
  }

  /**
   * Returning true for the focus and camera keys stops them from reaching the system.
   */
  @Override
  public boolean onKeyDown( int keyCode, KeyEvent event ) {
    // The camera and focus keys are consumed.
    return keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA
        || super.onKeyDown( keyCode, event );
  }

  @Override
  public void onResume() {
    super.onResume();
    this.cameraController.resume();
  }

  @Override
  public void onPause() {
    // The delegate pauses before the activity does, mirroring onResume, where it resumes after.
    this.cameraController.pause();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    this.cameraController.inactivityTimer.shutdown();
    super.onDestroy();
  }

  /**
   * Only called when the manifest lets the activity handle these configuration changes itself.
   */
  @Override
  public void onConfigurationChanged( Configuration newConfig ) {
    super.onConfigurationChanged( newConfig );
    CaptureSkeletonDelegate controller = this.cameraController;
    // Nothing is restarted unless the delegate is running.
    if ( controller.resumed ) {
      // Restart the camera and continue the preview if it was active.
      boolean wasPreviewing = controller.previewRunning;
      controller.pause();
      controller.resume();
      if ( wasPreviewing )
        controller.restartPreviewAfterDelay( 0L );
    }
  }

}

package com.milerio.zxing.client.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.ViewfinderView;
import com.milerio.android.barcodekbd.demo.R;

/**
 * This activity opens the camera and does the actual scanning on a background thread. It draws a
 * viewfinder to help the user place the barcode correctly, shows feedback as the image processing
 * is happening, and then overlays the results when a scan is successful.
 * 
 */
public class CaptureExampleActivity extends CaptureSkeletonActivity implements View.OnClickListener {

  public SurfaceView getPreviewView() {
    return (SurfaceView)super.findViewById( R.id.capture_example_preview );
  }

  public ViewfinderView getViewfinder() {
    return (ViewfinderView)super.findViewById( R.id.capture_example_viewfinder );
  }

  public View resultView;

  public Button scanButton;

  /**
   * The layout must be set before the views below are looked up.
   */
  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    super.setContentView( R.layout.capture_example );

    this.resultView = super.findViewById( R.id.capture_example_result );
    this.scanButton = (Button)super.findViewById( R.id.capture_example_scan );

    // The activity is its own click handler; onClick assumes the scan button is the only view it
    // listens to.
    this.scanButton.setOnClickListener( this );
  }

  @Override
  public void onResume() {
    super.onResume();

    // Show the initial prompt until scanning is started.
    this.showResult( "Press scan to start", null );
  }

  @Override
  public void onClick( View view ) {
    // showResult hides the viewfinder, so it is shown again before the preview restarts.
    this.getViewfinder().setVisibility( View.VISIBLE );
    // A zero delay restarts the preview at once.
    this.cameraController.restartPreviewAfterDelay( 0L );
  }

  /**
   * Shows the decoded value and hides the viewfinder. A null thumbnail hides the image but keeps
   * its space and leaves any earlier bitmap in place.
   */
  public final void showResult( final String decodedValue, Bitmap thumbnail ) {
    ImageView image = (ImageView)this.findViewById( R.id.capture_example_image );
    if ( thumbnail != null ) image.setImageBitmap( thumbnail );
    image.setVisibility( thumbnail == null ? View.INVISIBLE : View.VISIBLE );

    TextView res = (TextView)this.findViewById( R.id.capture_example_barcode );
    res.setText( decodedValue );

    this.getViewfinder().setVisibility( View.GONE );
    this.resultView.setVisibility( View.VISIBLE );
    this.scanButton.setVisibility( View.VISIBLE );
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

}

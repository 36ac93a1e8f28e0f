package app.scanner.zxing.ui;

import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

import com.milerio.android.zxing.activity.CaptureActivityV2;

public class CameraSwitchListener implements View.OnClickListener {

	public final CaptureActivityV2 activity;

	public CameraSwitchListener( CaptureActivityV2 activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {

		// Retrieve active camera index
		Integer cameraIndex = CameraManager.activeCameraId;

		// If there is no active camera, do not switch
		if ( cameraIndex == null ) {
			Log.w( CaptureActivityV2.TAG, "No camera has been initialized yet" );
			return;
		}

		// Both checks run before anything is torn down, so an early return leaves the current
		// camera running.
		if ( activity.surfaceHolder == null ) {
			Log.w( CaptureActivityV2.TAG, "No valid reference to a surface to draw on" );
			return;
		}

		// If there is only one camera to choose from
		// this is never considered an error. We still reset
		// to the beginning, so we can offer at least a "restart"
		// feature...
		int cameras = Camera.getNumberOfCameras( );
		// Cycles through the camera indices and wraps to 0 after the last, e.g. with 2 cameras
		// index 1 becomes 0; with one camera it always reopens camera 0.
		if ( cameraIndex + 1 >= cameras ) {
			cameraIndex = Integer.valueOf( 0 );
		} else {
			cameraIndex = Integer.valueOf( cameraIndex.intValue( ) + 1 );
		}

		// Call method to stop activity and properly cleanup resources
		if ( activity.handler != null ) {
			activity.handler.quitSynchronously( );
			activity.handler = null;
		}
		activity.cameraManager.stopPreview( );

		activity.cameraManager.closeDriver( );
		activity.cameraManager = new CameraManager( activity.getApplication( ), activity.landscape );
		// The viewfinder must point at the new manager, or it keeps using the discarded one.
		activity.viewfinderView.setCameraManager( activity.cameraManager );
		// select the camera to open next
		synchronized ( activity.cameraManager ) {
			activity.cameraManager.requestedCameraId = cameraIndex.intValue( );
		}

		activity.initCamera( activity.surfaceHolder );

	}

}

/*
 * Click handler that flips the capture activity's torch. Based on the activity's torchOn flag, it
 * calls torchOff or torchOn on the current camera manager, then updates the flag and swaps the
 * button image.
 */
package app.scanner.zxing.ui;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.client.android.camera.CameraManager;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.zxing.activity.CaptureActivityV2;

import java.io.IOException;

public class TorchToggleListener implements View.OnClickListener {

	public final CaptureActivityV2 activity;

	public final ImageView torchView;

	public TorchToggleListener( CaptureActivityV2 activity, ImageView torch ) {
		this.activity = activity;
		this.torchView = torch;
	}

	@Override
	public void onClick( View v ) {

		// Set on every click, before and regardless of whether the torch call succeeds.
		activity.initialized = Boolean.TRUE;

		// Read at click time rather than stored, because a camera switch replaces the activity's
		// camera manager with a new one.
		CameraManager cameraManager = activity.cameraManager;
		if ( activity.torchOn ) {
			try {
				cameraManager.torchOff( );
				activity.torchOn = false;
				// The flag and image change only after the camera call returns without throwing.
				torchView.setImageDrawable( AppCompatResources.getDrawable( activity, R.drawable.zxing_flashlight_on ) );

			} catch ( final IOException | RuntimeException e ) {
				// On failure, the flag and image stay as they were, so they still match the last
				// state that worked; the error is logged and sent to Crashlytics.
				Log.e( CaptureActivityV2.TAG, "Failed to stop torch", e );
				FirebaseCrashlytics.getInstance( ).recordException( e );
			}

		} else {
			try {
				cameraManager.torchOn( );
				activity.torchOn = true;
				torchView.setImageDrawable( AppCompatResources.getDrawable( activity, R.drawable.zxing_flashlight_off ) );

			} catch ( final IOException | RuntimeException e ) {
				Log.e( CaptureActivityV2.TAG, "Failed to start torch", e );
				FirebaseCrashlytics.getInstance( ).recordException( e );
			}

		}

	}

}

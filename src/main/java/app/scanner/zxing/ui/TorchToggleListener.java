package app.scanner.zxing.ui;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import c.b.c.m.d_2;
import c.b.f.r.a.z.h_2;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.zxing.activity.CaptureActivityV2;

import java.io.IOException;

/**
 * Toggles the torch and swaps the button icon to match the new state.
 */
public class TorchToggleListener implements View.OnClickListener {

	public final CaptureActivityV2 activity;

	public final ImageView torchView;

	public TorchToggleListener( CaptureActivityV2 activity, ImageView torch ) {
		this.activity = activity;
		this.torchView = torch;
	}

	@Override
	public void onClick( View v ) {

		// Set on every tap, even when the torch call below fails.
		activity.initialized = Boolean.TRUE;

		h_2 cameraManager = activity.cameraManager;
		// torchOn and the icon change only after the camera call succeeds; on an exception both
		// keep their old state and the error is logged and reported.
		if ( activity.torchOn ) {
			try {
				cameraManager.o( );
				activity.torchOn = false;
				torchView.setImageDrawable( b.b.d.a.b_2.b( activity, R.drawable.zxing_flashlight_on ) );

			} catch ( final IOException | RuntimeException e ) {
				Log.e( CaptureActivityV2.TAG, "Failed to stop torch", e );
				d_2.a( ).b( e );
			}

		} else {
			try {
				cameraManager.m( );
				activity.torchOn = true;
				torchView.setImageDrawable( b.b.d.a.b_2.b( activity, R.drawable.zxing_flashlight_off ) );

			} catch ( final IOException | RuntimeException e ) {
				Log.e( CaptureActivityV2.TAG, "Failed to start torch", e );
				d_2.a( ).b( e );
			}

		}

	}

}

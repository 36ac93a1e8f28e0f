/*
 * Runs the camera scanning lifecycle for an activity. resume builds a CameraManager and then
 * either opens the camera at once or waits for the surface callback. initCamera opens the driver
 * and creates the DecodeHandler, with hints taken from the scanner preferences. pause stops the
 * decoder, closes the driver and forgets the orientation. The delegate writes the handler's state
 * field, and the handler calls back through this delegate's inactivity timer and host. The
 * constructor leaves inactivityTimer null, and both resume and pause call it, so the caller must
 * set it before either runs.
 */
package c.c.d.a.a.capture;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.ViewfinderResultPointCallback;
import com.google.zxing.client.android.camera.CameraManager;
import app.barcode.scanner.ScannerPreferences;
import app.nfc.NfcHelper;

import com.google.zxing.client.android.ViewfinderView;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.zxing.client.android.activity.CaptureExampleActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class CaptureSkeletonDelegate implements SurfaceHolder.Callback {
	public Activity activity;
	public CaptureActivityHost host;
	public CameraManager cameraManager;
	/**
	 * Null until the camera opens. Both pause and resume clear it, so each open builds a new
	 * handler.
	 */
	public DecodeHandler decodeHandler;
	public ViewfinderView viewfinder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; resume uses it to choose between
	 * opening the camera itself and registering for the callback.
	 */
	public boolean hasSurface;
	public InactivityTimer inactivityTimer;
	/**
	 * Cached configuration orientation; UNDEFINED makes the next resume read it again from
	 * resources.
	 */
	public int orientation;
	public String characterSet;
	public Collection decodeFormats;
	public ScannerPreferences settingsManager;
	public boolean previewRunning;
	public boolean resumed;

	public CaptureSkeletonDelegate(Activity activity, CaptureActivityHost host) {
		this.activity = activity;
		this.host = host;
		this.cameraManager = null;
		this.decodeHandler = null;
		this.viewfinder = null;
		this.hasSurface = false;
		this.inactivityTimer = null;
		this.orientation = Configuration.ORIENTATION_UNDEFINED;
		this.settingsManager = null;
		this.previewRunning = false;
		this.resumed = false;
	}

	/**
	 * Picks decode formats from the preferences when none are set, assumes GS1 unless symbology
	 * IDs are removed, and adds a character set only when one exists. Result points go to the
	 * host's viewfinder. The new handler starts the preview in its constructor, so the driver must
	 * already be open and settingsManager set.
	 */
	public final DecodeHandler createDecodeHandler() {
		Map hints = new EnumMap(DecodeHintType.class);
		if ((this.decodeFormats == null) || (this.decodeFormats.isEmpty())) {
			this.decodeFormats = this.settingsManager.getFormats();
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, this.decodeFormats);
		if (!this.settingsManager.isRemoveSymbologyId()) {
			// The decoder checks only whether this key is present, so its value can be null.
			hints.put(DecodeHintType.ASSUME_GS1, null);
		}
		if (this.characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, this.characterSet);
		}

		ViewfinderResultPointCallback callback = new ViewfinderResultPointCallback(((CaptureExampleActivity) this.host).getViewfinder());

		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
		MultiFormatReader decoder = new MultiFormatReader();
		decoder.setHints(hints);
		return new DecodeHandler(this, this.cameraManager, decoder);
	}

	/**
	 * Creates the decode handler only if none exists. Any failure is logged and shown in a dialog,
	 * and OK or cancel finishes the activity. The dialog says permissions are missing when CAMERA
	 * is not granted, and otherwise reports a framework error.
	 */
	public final void initCamera(SurfaceHolder surfaceHolder) {
		try {
			this.cameraManager.openDriver(surfaceHolder);

			if (this.decodeHandler == null) {
				this.decodeHandler = createDecodeHandler();
			}
		} catch (Throwable t) {
			Log.e("CaptureSkeletonDelegate", "Error while initializing the camera", t);
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setTitle(this.activity.getString(R.string.application_name));
			if (!NfcHelper.hasPermissions(this.activity, new String[]{Manifest.permission.CAMERA})) {
				builder.setMessage(this.activity.getString(R.string.commons_toast_no_camera_permissions));
			} else {
				builder.setMessage(this.activity.getString(R.string.msg_camera_framework_bug));
			}
			builder.setPositiveButton(R.string.button_ok, new FinishListener(this.activity));
			builder.setOnCancelListener(new FinishListener(this.activity));
			builder.show();
		}
	}

	public void pause() {
		this.resumed = false;
		if (this.decodeHandler != null) {
			this.previewRunning = false;
			// a decoder that has neither finished nor been stopped yet stops the preview
			DecoderState state = this.decodeHandler.state;
			if (state != DecoderState.STOPPED && state != DecoderState.DONE) {
				this.decodeHandler.state = DecoderState.STOPPED;
				this.decodeHandler.cameraManager.stopPreview();
			}
			// The viewfinder is hidden only when a handler existed.
			this.viewfinder.setVisibility(View.GONE);
		}
		// With the handler dropped, restartPreviewAfterDelay returns false until initCamera runs
		// again.
		this.decodeHandler = null;
		this.inactivityTimer.onPause();

		// Closed after the handler has stopped the preview.
		this.cameraManager.closeDriver();

		// When no surface was obtained, the callback added by resume is removed, so a late surface
		// cannot open the camera while paused.
		if (!this.hasSurface) {
			SurfaceHolder holder = ((CaptureExampleActivity) this.host).getPreviewView().getHolder();
			holder.removeCallback(this);
		}

		// With the orientation undefined, the next resume reads it again.
		this.orientation = Configuration.ORIENTATION_UNDEFINED;
	}

	/**
	 * Builds a new CameraManager on every resume, in landscape mode when the orientation is
	 * landscape. For example, after a pause has reset the orientation, a device held sideways
	 * reads ORIENTATION_LANDSCAPE and passes true.
	 */
	public void resume() {
		this.resumed = true;

		Application application = this.activity.getApplication();
		// the orientation is taken from the configuration only when none is cached
		if (this.orientation == Configuration.ORIENTATION_UNDEFINED) {
			this.orientation = this.activity.getResources().getConfiguration().orientation;
		}
		this.cameraManager = new CameraManager(application, this.orientation == Configuration.ORIENTATION_LANDSCAPE);

		this.viewfinder = ((CaptureExampleActivity) this.host).getViewfinder();
		this.viewfinder.setCameraManager(this.cameraManager);
		this.viewfinder.setVisibility(View.VISIBLE);
		// Cleared so that initCamera builds a handler bound to the new CameraManager.
		this.decodeHandler = null;

		// Read before the camera opens, so a surface kept over a pause decodes with the current settings.
		this.settingsManager = ScannerPreferences.getInstance(this.activity);
		this.characterSet = this.settingsManager.getDefaultCharset();
		this.decodeFormats = this.settingsManager.getFormats();

		SurfaceView previewView = ((CaptureExampleActivity) this.host).getPreviewView();
		SurfaceHolder holder = previewView.getHolder();
		// A surface kept over the pause gets no new surfaceCreated call, so the camera opens here.
		if (this.hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}

		this.inactivityTimer.onResume();
	}

	/**
	 * Returns false when no handler exists. Otherwise it sets RUNNING and schedules message 0
	 * after delay milliseconds, but only if the handler was not already running, so repeated calls
	 * queue no extra restart. The result view and scan button are hidden in both cases.
	 */
	public boolean restartPreviewAfterDelay(long delay) {
		if (this.decodeHandler == null) {
			return false;
		}
		this.previewRunning = true;
		// message 0 restarts the preview once the delay has passed
		if (this.decodeHandler.state != DecoderState.RUNNING) {
			this.decodeHandler.state = DecoderState.RUNNING;
			this.decodeHandler.sendEmptyMessageDelayed(0, delay);
		}
		this.viewfinder.setVisibility(View.VISIBLE);

		((CaptureExampleActivity) this.host).resultView.setVisibility(View.GONE);
		((CaptureExampleActivity) this.host).scanButton.setVisibility(View.GONE);

		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The hasSurface guard keeps a second create callback from opening the camera twice.
		if ((holder != null) && (!this.hasSurface)) {
			this.hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here; pause is what closes the camera.
		this.hasSurface = false;
	}
}

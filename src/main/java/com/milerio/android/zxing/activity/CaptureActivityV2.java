/*
 * Runs one camera barcode scan and hands the result back to the caller. onCreate reads the
 * formats, character set, flash and orientation options from the launching intent, fixes the
 * screen orientation, and wires the torch and camera-switch buttons. Each onResume builds a new
 * CameraManager and opens the camera through initCamera, either at once when the preview surface
 * still exists or later from surfaceCreated; initCamera then starts the CaptureActivityHandler
 * through restartDecoder. A decode arrives in handleDecode, which marks the result points on the
 * bitmap and returns text, format and image before finishing, while onPause quits the handler and
 * closes the camera.
 */
package com.milerio.android.zxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import app.identity.AppConfig;
import app.license.ScanImage;
import app.scanner.zxing.ui.CameraSwitchListener;
import app.scanner.zxing.ui.TorchToggleListener;
import app.nfc.NfcHelper;
import app.barcode.scanner.CaptureHost;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.DecodeFormatManager;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;
import com.milerio.android.barcodekbd.demo.R;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Activity that scans a barcode with the camera and returns the result to the caller.
 */
public class CaptureActivityV2 extends AppCompatActivity implements CaptureHost, SurfaceHolder.Callback {
    // ================================
    // CONSTANTS
    // ================================

    public static final String TAG = CaptureActivityV2.class.getSimpleName();

    /**
     * Scales both points' coordinates by scaleFactor before drawing; e.g. with scaleFactor 0.5 a
     * point at (200, 80) is drawn at (100, 40). If either point is null, nothing is drawn and no
     * exception is thrown.
     */
    public static void drawLineSegment(
        Canvas canvas,
        Paint paint,
        ResultPoint a,
        ResultPoint b,
        float scaleFactor
    ) {
        if (a != null && b != null) {
            canvas.drawLine(
                scaleFactor * a.getX(),
                scaleFactor * a.getY(),
                scaleFactor * b.getX(),
                scaleFactor * b.getY(),
                paint
            );
        }
    }

    // ================================
    // FIELDS
    // ================================

    public boolean        flashAtStart                = false;

    /**
     * Torch state chosen by initCamera; it decides which flashlight icon the torch button shows.
     */
    public boolean        torchOn;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onPause and onResume fetch their own
     * holder from the SurfaceView instead of reading this field.
     */
    public SurfaceHolder  surfaceHolder               = null;

    public CameraManager  cameraManager;
    public CaptureActivityHandler handler;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to open the camera
     * directly, and onPause removes the surface callback only while it is false.
     */
    public boolean        hasSurface;
    public InactivityTimer       inactivityTimer;
    public BeepManager           beepManager;
    public ViewfinderView viewfinderView;
    public View           resultView;
    /**
     * Set by handleDecode and cleared by onResume and resetView; the Back key behaves differently
     * depending on whether it is null.
     */
    public Result         lastResult;
    public Collection     decodeFormats;
    public String         characterSet;
    public TextView       statusView;
    /**
     * A result held back until a handler exists; restartDecoder delivers it and then clears it.
     */
    public Result         pendingResult;
    /**
     * Derived once in onCreate and passed to every CameraManager built in onResume.
     */
    public boolean        landscape                   = false;
    /**
     * Becomes true on the first initCamera whose openDriver call succeeds, so flashAtStart is
     * applied at most once per activity instance.
     */
    public Boolean        initialized                 = false;

    // ==================================
    // HOST (ACTIVITY) IMPLEMENTATION
    // ==================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read on every creation; the orientation is requested only on the first,
        // not again after a restart.
        Intent data = getIntent();
        /*
         * Load the list of BarcodeFormat that can be decoded, and the current character set.
         */
        decodeFormats = (Collection) data.getSerializableExtra("com.milerio.android.zxing.BARCODE_FORMATS");
        characterSet = data.getStringExtra("com.milerio.android.zxing.CHARACTER_SET");

        this.flashAtStart =
            data.getBooleanExtra("com.milerio.android.zxing.ENABLE_FLASH_AT_START", false);
        /* 0 = landscape, 1 = portrait, any other value follows the current configuration */
        int orientationID = data.getIntExtra("com.milerio.android.zxing.ORIENTATION",
            Integer.valueOf(getString(R.string.zxing_preferences_orientation_default)));

        // Any value other than 0 or 1 is resolved from the current configuration; e.g. an extra of
        // 2 on a device now in landscape becomes 0, so landscape ends up true.
        if ((orientationID != 1)
            && (orientationID != 0)) {
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientationID = 0;
            } else {
                orientationID = 1;
            }
        }

        landscape = orientationID == 0;

        final Display display = getWindowManager().getDefaultDisplay();
        final int rotation = display.getRotation();

        // With landscape, rotations 0 and 90 request landscape and 180 or 270 request reverse
        // landscape; in portrait, rotations 0 and 270 request portrait and the others reverse
        // portrait. For example, ROTATION_180 with landscape true asks for reverse landscape.
        if (savedInstanceState != null) {
            // The orientation was already requested on the first creation.
        } else if (landscape) {
            if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_90)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        } else {
            if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_270)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_capture_v2);

        // Starting without a surface makes the first onResume register the surface callback
        // instead of opening the camera on a surface that does not exist yet.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);

        /* If no BarcodeFormats were passed in, use the default format sets. */
        if (decodeFormats == null) {
            // EnumSet.noneOf gives an empty, mutable set. It is filled with the union of the 1D,
            // QR Code and Data Matrix sets.
            decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }

        /* Define the listener for the 'Toggle Flash' button */
        ImageView torchButton = (ImageView) findViewById(R.id.btnSwitchTorchState);
        torchButton.setOnClickListener(new TorchToggleListener(this, torchButton));

        ImageView btnSwitchCamera = (ImageView) findViewById(R.id.btnChangeCamera);
        btnSwitchCamera.setOnClickListener(new CameraSwitchListener(this));

        // With one camera or none there is nothing to switch to.
        if (Camera.getNumberOfCameras() <= 1) {
            btnSwitchCamera.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no result finishes the activity. Back after a result instead posts message
        // 1006 to the handler, if there is one, resets the view and consumes the key. Camera and
        // focus keys are consumed, and every other key goes to super.
        boolean used = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back reports success with no result data, which the plug-in takes as an abort.
                setResult(RESULT_OK);

                if (lastResult == null) {
                    finish();
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(1006, 0);
                    }

                    resetView();
                    used = true;
                }
                break;
            /* Swallow the camera and focus keys */
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                used = true;
        }
        return used ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The decoder thread is stopped before the camera driver is closed, and the handler is
        // dropped so that a new one is built on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();

        cameraManager.closeDriver();
        // Without a surface, the callback registered in onResume is removed, so a surfaceCreated
        // arriving while paused cannot open the camera.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // A new CameraManager is built on every resume and shared with the viewfinder, so both
        // work on the same camera.
        cameraManager = new CameraManager(getApplication(), landscape);

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        resultView = findViewById(R.id.result_view);
        statusView = (TextView) findViewById(R.id.status_view);

        // Clearing the handler and the last result before resetView starts each resume without an
        // old decode.
        handler = null;
        lastResult = null;
        resetView();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        if (hasSurface) {
            /*
             * The surface still exists, so surfaceCreated() won't be called: init the camera here.
             */
            initCamera(surfaceHolder);
        } else {
            /* Install this (Activity) class as the callback listener for the SurfaceHolder */
            surfaceHolder.addCallback(this);
        }

        beepManager.updatePrefs();
        inactivityTimer.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged; it is still stored and passed on to initCamera.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag keeps a repeated surfaceCreated from opening the camera a second time while the
        // surface exists.
        if (!hasSurface) {
            hasSurface = true;
            surfaceHolder = holder;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag and the holder are cleared here; the camera itself is closed in onPause.
        hasSurface = false;
        surfaceHolder = null;
    }

    // ==================================
    // HELPER METHODS
    // ==================================

    public final void initCamera(SurfaceHolder surfaceHolder) {
        // Opens the camera on the surface, sets the torch state and torch button, then starts
        // decoding. An IOException or RuntimeException from any of these steps is logged and shown
        // through showCameraError. If openDriver throws, initialized stays false, so the next
        // successful init still applies flashAtStart.
        try {
            cameraManager.openDriver(surfaceHolder);

            // The first init applies the flash-at-start option. Later inits, after a resume, start
            // with the torch off.
            if (initialized) {
                torchOn = false;
                cameraManager.torchOff();
            } else {
                torchOn = flashAtStart;
                initialized = true;
            }

            boolean torchAvailable = cameraManager.isTorchAvailable();
            ImageView torchButton = (ImageView) findViewById(R.id.btnSwitchTorchState);
            // The torch button is enabled only when the camera has a torch.
            torchButton.setEnabled(torchAvailable);
            /* Torch button must be white if enabled or gray if disabled */
            torchButton.setColorFilter(torchAvailable ? Color.WHITE : Color.GRAY);
            // With the torch on, the button shows the flashlight-off drawable, and with it off,
            // the flashlight-on drawable.
            int drawableID =
                torchOn ? R.drawable.zxing_flashlight_off : R.drawable.zxing_flashlight_on;
            torchButton.setImageDrawable(AppCompatResources.getDrawable(this, drawableID));

            restartDecoder();
        } catch (IOException ex) {
            Log.w(TAG, ex);
            showCameraError();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    public final void resetView() {
        resultView.setVisibility(View.GONE);
        statusView.setText(R.string.msg_default_status);
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
        lastResult = null;
    }

    public void restartDecoder() {
        // Builds the handler only when none exists, with an empty hints map, so repeated calls
        // reuse the running handler.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, new HashMap(), characterSet,
                cameraManager);
        }
        if (handler == null) {
            pendingResult = null;
        } else if (pendingResult != null) {
            // if there is a pending result, simulate the arrival of that result (1003 = decode succeeded)
            Message message =
                Message.obtain(handler, 1003, pendingResult);
            handler.sendMessage(message);
            pendingResult = null;
        }
    }

    /**
     * Builds an error dialog titled with the app version name. With camera permission granted it
     * shows the camera framework message, otherwise the missing-permission message. Both OK and
     * cancel finish the activity through FinishListener.
     */
    public final void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(AppConfig.getInstance().versionName);
        if (NfcHelper.hasPermissions(this, new String[]{android.Manifest.permission.CAMERA})) {
            builder.setMessage(getString(R.string.msg_camera_framework_bug));
        } else {
            builder.setMessage(getString(R.string.commons_toast_no_camera_permissions));
        }

        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    // ==================================
    // PUBLIC METHODS
    // ==================================

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // Marks user activity for the inactivity timer, stores the result and plays the beep or
        // vibration before any drawing.
        inactivityTimer.onActivity();
        lastResult = rawResult;
        Intent resultIntent;
        /* Just show the barcode result and terminate */
        Log.i(TAG, "barcode format: " + rawResult.getBarcodeFormat());

        beepManager.playBeepSoundAndVibrate();

        ResultPoint[] resultPoints = rawResult.getResultPoints();

        // Drawing happens only with a bitmap and at least one result point. The white 3 px frame
        // is inset by 2 px; e.g. a 100×80 bitmap gets Rect(2, 2, 98, 78).
        if ((barcode != null) && (resultPoints != null) && (resultPoints.length > 0)) {
            Resources res = getResources();
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();

            // Resources.getColor(int, Theme) exists only from API 23, so older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                paint.setColor(res.getColor(android.R.color.white, null));
            } else {
                paint.setColor(res.getColor(android.R.color.white));
            }
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2), paint);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                paint.setColor(res.getColor(R.color.result_points, null));
            } else {
                paint.setColor(res.getColor(R.color.result_points));
            }
            // Two points draw one 4 px line. Four points on a UPC-A or EAN-13 code draw two lines
            // at the 3 px width still set from the frame. Any other count draws each non-null
            // point as a 10 px dot.
            if (resultPoints.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawLineSegment(canvas, paint, resultPoints[0], resultPoints[1], scaleFactor);
            } else if (resultPoints.length == 4
                && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult
                    .getBarcodeFormat() == BarcodeFormat.EAN_13)) {
                // Special case -- draw two lines, for the barcode and metadata
                drawLineSegment(canvas, paint, resultPoints[0], resultPoints[1], scaleFactor);
                drawLineSegment(canvas, paint, resultPoints[2], resultPoints[3], scaleFactor);
            } else {
                paint.setStrokeWidth(10.0f);

                for (ResultPoint point : resultPoints) {
                    if (point != null) {
                        canvas.drawPoint(scaleFactor * point.getX(), scaleFactor * point.getY(),
                            paint);
                    }
                }
            }
        }

        // The marked bitmap is shown in the viewfinder just before the activity finishes.
        viewfinderView.resultBitmap = barcode;
        viewfinderView.invalidate();
        viewfinderView.setVisibility(View.VISIBLE);

        resultIntent = new Intent();
        resultIntent.putExtra("com.milerio.android.zxing.SCAN_RESULT", rawResult.getText());
        resultIntent.putExtra("com.milerio.android.zxing.SCAN_FORMAT", rawResult.getBarcodeFormat());
        // The image extra is null when the decoder produced no bitmap; otherwise the bitmap is
        // wrapped in a ScanImage.
        resultIntent.putExtra("com.milerio.android.zxing.SCAN_IMAGE", barcode == null ? null : new ScanImage(
            barcode));

        setResult(RESULT_OK, resultIntent);
        finish();

    }

    @Override
    public CameraManager getDecoder() {
        return cameraManager;
    }

    @Override
    public ViewfinderView getViewfinder() {
        return viewfinderView;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Handler getHandler() {
        // Null between onPause and the next successful initCamera.
        return handler;
    }

    /* Drops the result bitmap shown in the viewfinder and redraws it. */
    @Override
    public void restartPreview() {
        // The field is detached before the bitmap is recycled, so the viewfinder redraw never
        // reaches a recycled bitmap.
        Bitmap resultBitmap = viewfinderView.resultBitmap;
        viewfinderView.resultBitmap = null;
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
        viewfinderView.invalidate();
    }
}

/*
 * Runs one scan session and returns the selected barcodes as the activity result. onCreate reads
 * settings from the launching intent or from saved state, wires up the preview, overlay and
 * buttons, and builds a CameraSource with a barcode processor. Settings live in one ScanSettings
 * object that the preview and overlay also change. onSaveInstanceState writes the same keys that
 * onCreate reads back. The camera is started in onResume through startCamera, stopped in onPause
 * and released in onDestroy. Results come from scanCurrentSelection, called on back press or by
 * the overlay, and returnResult delivers them at most once, with an optional broadcast and tone.
 */
package com.milerio.android.mlkitscanner.mlkit.java;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging.LogManager;
import app.logging.Logger;
import scanner.barcode.camera.CameraSource;
import scanner.barcode.ui.ActivityRef;
import scanner.barcode.ui.ActivityHolder;
import scanner.barcode.ui.FrameProcessor;
import scanner.barcode.ui.FrameSize;
import scanner.barcode.ui.IntegerList;
import scanner.barcode.ui.ModeToggleListener;
import scanner.barcode.ui.ResetListener;
import scanner.barcode.ui.ScanSettings;
import scanner.barcode.ui.ScannerViews;
import scanner.barcode.ui.ToneReleaser;
import scanner.barcode.ui.detect.BarcodeProcessor;

import com.google.android.gms.common.annotation.KeepName;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitscanner.mlkit.common.CameraSourcePreview;
import com.milerio.android.mlkitscanner.mlkit.common.GraphicOverlay;

import java.io.IOException;
import java.util.ArrayList;

@KeepName
public final class ScannerActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
   /**
    * Indexed by settings.cameraResolution, so only 0 to 3 are valid indices.
    */
   public static final FrameSize[] cameraResolutions;
   public static final Logger logger;
   public ScannerViews views;
   public CameraSource cameraSource;
   /**
    * Set by the first returnResult so later calls do nothing.
    */
   public boolean resultDelivered;
   public ScanSettings settings;

   static {
      // Runs once when the class loads, before any instance inflates its layout.
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
      cameraResolutions = new FrameSize[]{new FrameSize(352, 288), new FrameSize(640, 480), new FrameSize(1024, 768), new FrameSize(1600, 1200)};
      logger = LogManager.getLogger("mks:ScannerActivity");
   }

   public ScannerActivity() {
      this.cameraSource = null;
      this.settings = new ScanSettings(null);
      this.resultDelivered = false;
      this.views = new ScannerViews(null);
      // Session defaults, which onCreate overwrites from saved state or the intent. A
      // cameraResolution of -1 is not a valid index, so it has to be replaced before the camera
      // source is built.
      this.settings.selectMode = "SELECT_MODE_FIRST";
      this.settings.enableBroadcasting = false;
      this.settings.enableSilentScan = false;
      this.settings.enableTorch = false;
      this.settings.torchAvailable = false;
      this.settings.torchOn = false;
      this.settings.camera = 0;
      this.settings.cameraResolution = -1;
      this.settings.barcodesDetected = false;
      this.settings.barcodeFormats = new ArrayList();
      this.settings.timeFrame = 0;
      this.settings.scannedBarcodes = null;
   }

   /**
    * Delivers whatever is selected right now, which may be an empty list.
    */
   public void scanCurrentSelection() {
      GraphicOverlay overlay = this.views.overlay;
      ArrayList selected;
      synchronized (overlay.lock) {
         // A copy of the list is taken under the lock, so later additions do not change the
         // result.
         selected = new ArrayList(overlay.selectedBarcodes);
      }

      this.returnResult(selected);
   }

   public void returnResult(ArrayList barcodes) {
      if (!this.resultDelivered) {
         this.resultDelivered = true;
         // The local broadcast stays within this app's process and is sent in addition to the
         // activity result.
         if (this.settings.enableBroadcasting) {
            Intent broadcast = new Intent("com.milerio.android.mlkitscanner.SCAN");
            broadcast.putExtra("com.milerio.android.mlkitscanner.SCAN_RESULT", barcodes);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
         }

         // A tone plays only for a non-empty result, and only when silent scan is off.
         if (!this.settings.enableSilentScan && !barcodes.isEmpty()) {
            try {
               AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
               if (audioManager == null) {
                  // Thrown so control reaches the catch below, where a missing audio service only
                  // logs a warning.
                  throw new NullPointerException("Audio Manager cannot be loaded.");
               }

               // Volume is scaled to a percentage: 7 of 15 gives (int) 46.67 = 46.
               double maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
               int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
               int volumePercent = (int) ((double) volume / maxVolume * 100.0D);
               // The tone plays on the alarm stream at a volume taken from the music stream's
               // level.
               ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, volumePercent);
               // The ToneReleaser is posted to the main looper 175 ms later, which is 50 ms after
               // the 125 ms tone ends.
               toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 125);
               (new Handler(Looper.getMainLooper())).postDelayed(new ToneReleaser(this, toneGenerator), 175L);
            } catch (Exception e) {
               // A tone failure is logged and does not stop the result from being returned.
               logger.logWarning("ToneGenerator failure", e);
            }
         }

         Intent result = new Intent();
         result.putParcelableArrayListExtra("com.milerio.android.mlkitscanner.SCAN_RESULT", barcodes);
         // Sent even when the list is empty.
         this.setResult(RESULT_OK, result);
         // The session ends right after the result is set.
         this.finish();
      }

   }

   /**
    * Does nothing when there is no camera source, which is the case after an earlier start failed.
    */
   public final void startCamera() {
      if (this.cameraSource != null) {
         try {
            if (this.views.preview == null) {
               logger.logDebug("resume: Preview is null");
            }

            if (this.views.overlay == null) {
               logger.logDebug("resume: graphicOverlay is null");
            }

            CameraSourcePreview preview = this.views.preview;
            CameraSource source = this.cameraSource;
            // The overlay is attached before the start so startIfReady can pass it the preview
            // size.
            preview.graphicOverlay = this.views.overlay;
            if (source == null) {
               preview.stop();
            }

            preview.cameraSource = source;
            if (source != null) {
               // Requests the start; startIfReady proceeds once the surface is ready too.
               preview.startRequested = true;
               preview.startIfReady();
            }
         } catch (IOException | RuntimeException e) {
            // On failure the source is released and dropped, so later calls to this method do
            // nothing for this instance.
            logger.logWarning("Unable to start camera source.", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            this.cameraSource.release();
            this.cameraSource = null;
         }

      }
   }

   /**
    * Brings the tap notice and the torch button in line with settings. It runs at the end of
    * onCreate and again once the preview reports torch support.
    */
   public final void updateControls() {
      TextView statusText = this.views.statusText;
      int visibility;
      // INVISIBLE keeps the notice's layout space.
      if (this.settings.barcodesDetected) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.INVISIBLE;
      }

      statusText.setVisibility(visibility);
      Drawable icon;
      // The icon shows what a press would do: the off icon appears while the torch is on.
      if (this.settings.torchOn) {
         icon = AppCompatResources.getDrawable(this, R.drawable.ic_flashlight_off);
         this.views.torchButton.setImageDrawable(icon);
      } else {
         icon = AppCompatResources.getDrawable(this, R.drawable.ic_flashlight_on);
         this.views.torchButton.setImageDrawable(icon);
      }

      int color;
      // Without a torch the button is greyed out and disabled.
      if (this.settings.torchAvailable) {
         color = Color.WHITE;
      } else {
         color = Color.GRAY;
      }

      this.views.torchButton.setColorFilter(color);
      this.views.torchButton.setEnabled(this.settings.torchAvailable);
   }

   @Override
   public void onBackPressed() {
      // Back returns the current selection as a RESULT_OK result instead of cancelling.
      this.scanCurrentSelection();
   }

   @Override
   public void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      // A recreated activity restores from saved state, and a fresh launch reads the intent with
      // resource defaults.
      if (savedState != null) {
         this.settings.selectMode = savedState.getString("com.milerio.android.mlkitscanner.SELECT_MODE");
         this.settings.enableBroadcasting = savedState.getBoolean("com.milerio.android.mlkitscanner.ENABLE_BROADCASTING");
         this.settings.enableSilentScan = savedState.getBoolean("com.milerio.android.mlkitscanner.ENABLE_SILENT_SCAN");
         this.settings.enableTorch = savedState.getBoolean("com.milerio.android.mlkitscanner.ENABLE_TORCH");
         this.settings.camera = savedState.getInt("com.milerio.android.mlkitscanner.CAMERA");
         this.settings.barcodesDetected = savedState.getBoolean("com.milerio.android.mlkitscanner.BARCODES_DETECTED");
         // Restored as saved. Only the intent value below is range-checked.
         this.settings.cameraResolution = savedState.getInt("com.milerio.android.mlkitscanner.CAMERA_RESOLUTION");
         this.settings.barcodeFormats = savedState.getIntegerArrayList("com.milerio.android.mlkitscanner.BARCODE_FORMATS");
         this.settings.timeFrame = savedState.getInt("com.milerio.android.mlkitscanner.TIME_FRAME_BARCODE_DETECTION");
         this.settings.scannedBarcodes = savedState.getParcelableArrayList("com.milerio.android.mlkitscanner.SCANNED_BARCODES");
      } else {
         Intent intent = this.getIntent();
         this.settings.selectMode = intent.getStringExtra("com.milerio.android.mlkitscanner.SELECT_MODE");
         this.settings.enableBroadcasting = intent.getBooleanExtra("com.milerio.android.mlkitscanner.ENABLE_BROADCASTING", this.getResources().getBoolean(R.bool.mlkit_default_broadcasting));
         this.settings.enableSilentScan = intent.getBooleanExtra("com.milerio.android.mlkitscanner.ENABLE_SILENT_SCAN", this.getResources().getBoolean(R.bool.mlkit_default_silent));
         this.settings.enableTorch = intent.getBooleanExtra("com.milerio.android.mlkitscanner.ENABLE_TORCH", this.getResources().getBoolean(R.bool.mlkit_default_torch_at_start));
         this.settings.camera = intent.getIntExtra("com.milerio.android.mlkitscanner.CAMERA", 0);
         int requestedResolution = intent.getIntExtra("com.milerio.android.mlkitscanner.CAMERA_RESOLUTION", this.getResources().getInteger(R.integer.mlkit_default_camera_quality));
         int resolution = requestedResolution;
         // The value is used as an index into cameraResolutions.
         if (requestedResolution < 0 || requestedResolution >= cameraResolutions.length) {
            // Example: a requested 7 is out of range, so the default resource value is used. A
            // requested 1 is kept and later selects 640x480.
            resolution = this.getResources().getInteger(R.integer.mlkit_default_camera_quality);
         }

         this.settings.cameraResolution = resolution;
         ArrayList<Integer> requestedFormats = intent.getIntegerArrayListExtra("com.milerio.android.mlkitscanner.BARCODE_FORMATS");
         ArrayList<Integer> formats = requestedFormats;
         if (requestedFormats == null) {
            // When the intent has no format list, an IntegerList built from this activity is used.
            formats = new IntegerList(this);
         }

         this.settings.barcodeFormats = formats;
         this.settings.timeFrame = intent.getIntExtra("com.milerio.android.mlkitscanner.TIME_FRAME_BARCODE_DETECTION", this.getResources().getInteger(R.integer.mlkit_default_firstsingle_waittime_preference));
         // The requested orientation is set only on a fresh launch, and the default leaves it
         // unspecified.
         this.setRequestedOrientation(intent.getIntExtra("com.milerio.android.mlkitscanner.ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
      }

      this.setContentView(R.layout.activity_scanner);
      this.views.preview = (CameraSourcePreview) this.findViewById(R.id.firePreview);
      if (this.views.preview == null) {
         logger.logDebug("Preview is null");
      }

      this.views.overlay = (GraphicOverlay) this.findViewById(R.id.fireFaceOverlay);
      GraphicOverlay overlay = this.views.overlay;
      if (overlay != null) {
         ArrayList scannedBarcodes = this.settings.scannedBarcodes;
         if (scannedBarcodes != null) {
            // Barcodes selected before recreation are put back into the overlay under its lock.
            synchronized (overlay.lock) {
               overlay.selectedBarcodes.addAll(scannedBarcodes);
            }
         }

         overlay.setTimeFrameForDetection(this.settings.timeFrame);
         // The listener is set before setSelectMode so the mode name is written back into
         // settings. A null or unknown name maps to 3 and is stored as SELECT_MODE_FIRST.
         overlay.setOnSelectionModeSet(new ActivityHolder(this));
         String selectMode = this.settings.selectMode;
         int mode = 3;
         if (selectMode != null) {
            switch (selectMode) {
               case "SELECT_MODE_SINGLE":
                  mode = 1;
                  break;
               case "SELECT_MODE_MULTIPLE":
                  mode = 2;
                  break;
               case "SELECT_MODE_FIRST_SINGLE":
                  mode = 4;
                  break;
               default:
                  break;
            }
         }

         overlay.setSelectMode(mode);
      } else {
         logger.logDebug("graphicOverlay is null");
      }

      this.views.statusText = (TextView) this.findViewById(R.id.tvTapNotice);
      this.views.switchCameraButton = (ImageButton) this.findViewById(R.id.btnChangeCamera);
      ImageButton changeCameraButton = this.views.switchCameraButton;
      changeCameraButton.setOnClickListener(new ModeToggleListener(this));
      // With only one camera there is nothing to switch to.
      if (Camera.getNumberOfCameras() == 1) {
         changeCameraButton.setEnabled(false);
      }

      this.views.torchButton = (ImageButton) this.findViewById(R.id.btnSwitchTorchState);
      this.views.torchButton.setOnClickListener(new ResetListener(this));
      // On a new instance cameraSource is null, so a source is built with the chosen resolution
      // and facing. It is also given a reference back to this activity for torch reporting.
      if (this.cameraSource == null) {
         this.cameraSource = new CameraSource(this, this.views.overlay, cameraResolutions[this.settings.cameraResolution].width, cameraResolutions[this.settings.cameraResolution].height);
         this.cameraSource.setFacing(this.settings.camera);
         this.cameraSource.activityRef = new ActivityRef(this);
      }

      CameraSource source = this.cameraSource;
      // torchOn starts from the source's own torch state.
      this.settings.torchOn = source.torchEnabled;

      try {
         BarcodeProcessor barcodeProcessor = new BarcodeProcessor(this.settings.barcodeFormats);
         // The swap happens under the source's frame lock: the overlay is cleared, the previous
         // processor's scanner is closed, and the new processor is installed.
         synchronized (source.frameLock) {
            source.overlay.clear();
            FrameProcessor previous = source.processor;
            if (previous != null) {
               ((BarcodeProcessor) previous).scanner.close();
            }

            source.processor = barcodeProcessor;
         }
      } catch (Exception e) {
         logger.logWarning("Can not create barcode detection processor", e);
         // On failure the previous processor, if any, stays in place.
         Toast.makeText(this.getApplicationContext(), "Can not create barcode detection processor: " + e.getMessage(), Toast.LENGTH_LONG).show();
      }

      this.updateControls();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      CameraSource source = this.cameraSource;
      if (source != null) {
         // The camera source is released only here.
         source.release();
      }

   }

   @Override
   public void onPause() {
      super.onPause();
      // Stopping keeps the camera source, so onResume can start it again through startCamera.
      this.views.preview.stop();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.startCamera();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // These keys match the ones read in onCreate's saved-state branch.
      outState.putString("com.milerio.android.mlkitscanner.SELECT_MODE", this.settings.selectMode);
      outState.putBoolean("com.milerio.android.mlkitscanner.ENABLE_BROADCASTING", this.settings.enableBroadcasting);
      outState.putBoolean("com.milerio.android.mlkitscanner.ENABLE_SILENT_SCAN", this.settings.enableSilentScan);
      CameraSource source = this.cameraSource;
      // Torch state and facing come from the live source. Without a source, torch off and camera 0
      // are saved.
      if (source != null) {
         outState.putBoolean("com.milerio.android.mlkitscanner.ENABLE_TORCH", source.torchEnabled);
         outState.putInt("com.milerio.android.mlkitscanner.CAMERA", this.cameraSource.facing);
      } else {
         outState.putBoolean("com.milerio.android.mlkitscanner.ENABLE_TORCH", false);
         outState.putInt("com.milerio.android.mlkitscanner.CAMERA", 0);
      }

      outState.putBoolean("com.milerio.android.mlkitscanner.BARCODES_DETECTED", this.settings.barcodesDetected);
      outState.putInt("com.milerio.android.mlkitscanner.CAMERA_RESOLUTION", this.settings.cameraResolution);
      outState.putIntegerArrayList("com.milerio.android.mlkitscanner.BARCODE_FORMATS", this.settings.barcodeFormats);
      outState.putInt("com.milerio.android.mlkitscanner.TIME_FRAME_BARCODE_DETECTION", this.settings.timeFrame);
      GraphicOverlay overlay = this.views.overlay;
      if (overlay != null) {
         ArrayList selected;
         // The selection is copied under the overlay lock, and onCreate puts it back into the
         // overlay.
         synchronized (overlay.lock) {
            selected = new ArrayList(overlay.selectedBarcodes);
         }

         outState.putParcelableArrayList("com.milerio.android.mlkitscanner.SCANNED_BARCODES", selected);
      }

   }
}

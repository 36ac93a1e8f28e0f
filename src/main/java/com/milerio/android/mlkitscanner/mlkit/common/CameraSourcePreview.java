/*
 * Hosts one SurfaceView child that shows the camera preview, sizes it to the preview's aspect
 * ratio, and opens the camera once a start has been requested and the surface is ready. The owner
 * sets cameraSource and graphicOverlay, sets startRequested and calls startIfReady. onLayout calls
 * startIfReady again on every layout pass, so a request made before the surface is ready is
 * carried out on a later pass. startIfReady opens the camera under the CameraSource monitor and
 * starts its frame loop thread. It then reports torch support to the scanning activity and gives
 * the overlay the preview size turned to the current orientation.
 */
package com.milerio.android.mlkitscanner.mlkit.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.logging.LogManager;
import app.logging.Logger;
import scanner.barcode.camera.CameraSource;
import scanner.barcode.camera.FrameLoop;
import scanner.barcode.camera.SurfaceCallback;
import scanner.barcode.ui.ActivityRef;
import scanner.barcode.ui.ScanSettings;

import com.google.android.gms.common.images.Size;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

import java.io.IOException;
import java.util.List;

public class CameraSourcePreview extends ViewGroup {
   public static final Logger logger = LogManager.getLogger("mlks:CamSrcPreview");
   public final Context context;
   public final SurfaceView surfaceView;
   /**
    * Set by the owner to ask for a camera start. startIfReady clears it after it runs, so later
    * layout passes do not repeat the start.
    */
   public boolean startRequested;
   /**
    * Must be true together with startRequested before startIfReady does anything. The constructor
    * starts it as false.
    */
   public boolean surfaceReady;
   public CameraSource cameraSource;
   public GraphicOverlay graphicOverlay;

   public CameraSourcePreview(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      this.surfaceReady = false;
      this.startRequested = false;
      this.surfaceView = new SurfaceView(context);
      // Registers a callback on the surface holder so surface lifecycle events for the child reach
      // this view.
      this.surfaceView.getHolder().addCallback(new SurfaceCallback(this, null));
      this.addView(this.surfaceView);
   }

   /**
    * Any orientation other than portrait and landscape counts as not portrait.
    */
   public final boolean isPortrait() {
      int orientation = this.context.getResources().getConfiguration().orientation;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
         return false;
      } else {
         return orientation == Configuration.ORIENTATION_PORTRAIT;
      }
   }

   @SuppressLint({"MissingPermission"})
   public final void startIfReady() throws IOException {
      // If either flag is false the call returns without touching the camera, and a later call,
      // such as the one in onLayout, tries again.
      if (this.surfaceReady && this.startRequested) {
         CameraSource source = this.cameraSource;
         SurfaceHolder holder = this.surfaceView.getHolder();
         // Opens the camera once, starts the preview and the frame processing thread.
         synchronized (source) {
            // A non-null camera means it is already open, so only the layout and overlay steps
            // below run again.
            if (source.camera == null) {
               (source.camera = source.createCamera()).setPreviewDisplay(holder);
               source.camera.startPreview();
               // The loop is marked active, and any thread waiting on its lock is woken, before
               // the thread starts, so the new thread sees active as true from its first pass.
               source.processingThread = new Thread(source.frameLoop);
               FrameLoop frameLoop = source.frameLoop;
               synchronized (frameLoop.lock) {
                  frameLoop.active = true;
                  frameLoop.lock.notifyAll();
               }
               source.processingThread.start();
               ActivityRef activityRef = source.activityRef;
               if (activityRef != null) {
                  Camera camera = source.camera;
                  boolean torchAvailable;
                  List<String> supportedFlashModes;
                  // Torch support is true only when the camera returns a flash mode list that
                  // contains the torch mode. A null list counts as no torch.
                  if (camera != null && (supportedFlashModes = camera.getParameters().getSupportedFlashModes()) != null
                        && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                     torchAvailable = true;
                  } else {
                     torchAvailable = false;
                  }
                  ScannerActivity activity = activityRef.activity;
                  ScanSettings settings = activity.settings;
                  settings.torchAvailable = torchAvailable;
                  // A torch requested at start is turned on only if the camera supports it.
                  if (settings.enableTorch && torchAvailable) {
                     settings.torchOn = true;
                     activity.cameraSource.turnOnTorch();
                  }
                  // Clearing enableTorch once a torch is known to exist means a later camera open
                  // in this activity does not switch the torch on again.
                  if (torchAvailable) {
                     activityRef.activity.settings.enableTorch = false;
                  }
                  activityRef.activity.updateControls();
               }
            }
         }
         // Asks for a new layout so onLayout sizes the child again from the camera source's
         // preview size.
         this.requestLayout();
         if (this.graphicOverlay != null) {
            Size size = this.cameraSource.previewSize;
            // Portrait passes the shorter side as width: a 640x480 preview gives (480, 640), and
            // landscape gives (640, 480).
            int min = Math.min(size.getWidth(), size.getHeight());
            int max = Math.max(size.getWidth(), size.getHeight());
            if (this.isPortrait()) {
               this.graphicOverlay.setCameraInfo(min, max, this.cameraSource.facing);
            } else {
               this.graphicOverlay.setCameraInfo(max, min, this.cameraSource.facing);
            }

            // Drops graphics left over from an earlier start.
            this.graphicOverlay.clear();
         }

         this.startRequested = false;
      }
   }

   public void stop() {
      CameraSource source = this.cameraSource;
      if (source != null) {
         source.stop();
      }

   }

   @Override
   public void onLayout(boolean changed, int left, int top, int right, int bottom) {
      CameraSource source = this.cameraSource;
      Size size;
      int width;
      int height;
      // With no source or no preview size, 320x240 is used so layout can still go ahead.
      if (source != null && (size = source.previewSize) != null) {
         width = size.getWidth();
         height = size.getHeight();
      } else {
         width = 320;
         height = 240;
      }

      // After this step, width is the preview side that runs along the view's height and height is
      // the side that runs along the view's width. Landscape swaps them.
      if (!this.isPortrait()) {
         int swap = width;
         width = height;
         height = swap;
      }

      int layoutWidth = right - left;
      int layoutHeight = bottom - top;
      float heightValue = (float) height;
      float widthValue = (float) width;
      // Child height keeps the aspect ratio across the full view width. Portrait, 640x480 preview,
      // 1080 wide: 1080 / 480 * 640 = 1440, which is used as is even if it is taller than the
      // view.
      int childHeight = (int) (layoutWidth / heightValue * widthValue);
      // In landscape, a child too tall for the view is fitted to the view height and narrowed
      // instead. A 1920x1080 view with a 640x480 preview gives childHeight 1920 / 640 * 480 =
      // 1440, which is more than 1080, so the width becomes 1080 / 480 * 640 = 1440.
      if (childHeight > layoutHeight && !this.isPortrait()) {
         layoutWidth = (int) (layoutHeight / widthValue * heightValue);
      } else {
         layoutHeight = childHeight;
      }

      for (int i = 0; i < this.getChildCount(); ++i) {
         // Every child gets the same size and is placed at the top-left corner.
         this.getChildAt(i).layout(0, 0, layoutWidth, layoutHeight);
      }

      // Layout is a retry point for a pending start. Failures are logged and sent to Crashlytics
      // so they do not leave the layout pass.
      try {
         this.startIfReady();
      } catch (IOException | RuntimeException e) {
         logger.logWarning("Could not start camera source.", e);
         FirebaseCrashlytics.getInstance().recordException(e);
      }
   }
}

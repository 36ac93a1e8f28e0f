/*
 * Passes camera preview frames to the frame processor on a separate thread, keeping at most one
 * frame waiting at a time. onPreviewFrame runs on the camera's callback side and puts the buffer
 * matching the incoming array into pendingFrame under lock, then wakes run. run takes that buffer,
 * clears the slot and processes it while holding the source's frameLock. A replaced buffer goes
 * back to the camera at once, and a processed one goes back afterwards unless source.camera is
 * null by then. run ends when it is interrupted or finds active false after waking.
 */
package scanner.barcode.camera;

import android.hardware.Camera;

import java.nio.ByteBuffer;

/**
 * Takes the camera's preview frames and, on the processing thread, hands the newest one to the
 * processor. A frame that arrives while another waits replaces it, and the older buffer goes back
 * to the camera.
 */
public class FrameLoop implements Runnable, Camera.PreviewCallback {

  public final CameraSource source;
  public final Object lock = new Object();
  public boolean active = true;
  public ByteBuffer pendingFrame;

  public FrameLoop(CameraSource source) {
    this.source = source;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    synchronized (lock) {
      if (pendingFrame != null) {
        camera.addCallbackBuffer(pendingFrame.array());
        pendingFrame = null;
      }
      // An array not found in source.buffers is neither queued nor returned, and the slot stays
      // empty because it was cleared above.
      ByteBuffer buffer = source.buffers.get(data);
      if (buffer == null) {
        BitmapUtils.logger.logDebug("Skipping frame: not a buffer of this camera source");
        return;
      }
      pendingFrame = buffer;
      lock.notifyAll();
    }
  }

  @Override
  public void run() {
    while (true) {
      ByteBuffer frame;
      synchronized (lock) {
        while (active && pendingFrame == null) {
          try {
            lock.wait();
          } catch (InterruptedException e) {
            return;
          }
        }
        if (!active) {
          return;
        }
        frame = pendingFrame;
        pendingFrame = null;
      }
      try {
        synchronized (source.frameLock) {
          if (source.processor != null) {
            source.processor.process(frame,
                new FrameMetadata(source.previewSize.getWidth(), source.previewSize.getHeight(),
                    source.rotation, source.facing),
                source.overlay);
          }
        }
      } catch (RuntimeException e) {
        BitmapUtils.logger.logError("Exception thrown from frame processor", e);
      } finally {
        // Read once into a local, so the null check and the call see the same reference.
        Camera camera = source.camera;
        if (camera != null) {
          camera.addCallbackBuffer(frame.array());
        }
      }
    }
  }
}

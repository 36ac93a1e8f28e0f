/*
 * Stand-in for ZXing's Android sample app (com.google.zxing.client.android, not served by any registry):
 * runs the preview/decode loop on the host's main thread. Each preview frame goes to the DecodeThread;
 * a decoded code comes back as message 1003 (obj Result, data thumbnail and scale) and is handed to
 * CaptureHost.handleDecode, a miss (1004) asks for the next frame, 1006 restarts the loop.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.barcode.scanner.CaptureHost;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {

    /**
     * Message codes are fixed numbers in this stub, while ZXing's app uses its generated resource
     * ids (R.id.decode and the like).
     */
    public static final int DECODE = 1001;
    public static final int DECODE_SUCCEEDED = 1003;
    public static final int DECODE_FAILED = 1004;
    public static final int QUIT = 1005;
    public static final int RESTART_PREVIEW = 1006;

    private enum State { PREVIEW, SUCCESS, DONE }

    private final CaptureHost host;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private State state;

    public CaptureActivityHandler(CaptureHost host, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet,
                                  CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.host = host;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(host, decodeFormats, baseHints, characterSet,
                new ViewfinderResultPointCallback(host.getViewfinder()));
        decodeThread.start();
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = null;
                float scaleFactor = 1.0f;
                if (bundle != null) {
                    byte[] pixels = bundle.getByteArray(DecodeThread.BARCODE_BITMAP);
                    if (pixels != null) {
                        barcode = android.graphics.BitmapFactory.decodeByteArray(pixels, 0, pixels.length)
                                .copy(Bitmap.Config.ARGB_8888, true);
                    }
                    scaleFactor = bundle.getFloat(DecodeThread.BARCODE_SCALED_FACTOR, 1.0f);
                }
                host.handleDecode((Result) message.obj, barcode, scaleFactor);
                break;
            case DECODE_FAILED:
                // Not found in this frame: ask for the next one.
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            // Any other code is ignored here, while ZXing's handler also acts on its
            // return-scan-result and product-query messages.
            default:
                break;
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
            host.restartPreview();
        }
    }
}

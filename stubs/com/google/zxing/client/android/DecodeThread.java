/*
 * Stand-in for ZXing's Android sample app (com.google.zxing.client.android, not served by any registry):
 * the thread that decodes preview frames with zxing core's MultiFormatReader and reports each frame
 * to the host's handler (CaptureActivityHandler) as decoded (with a thumbnail) or not found.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.barcode.scanner.CaptureHost;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

    static final String BARCODE_BITMAP = "barcode_bitmap";
    static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private final CaptureHost host;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureHost host, Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints,
                 String characterSet, ResultPointCallback resultPointCallback) {
        this.host = host;
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        // With no formats named, ZXing's app builds POSSIBLE_FORMATS from its decode-format
        // preferences; this stub adds no such hint, so MultiFormatReader tries its own default set
        // of readers.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == CaptureActivityHandler.DECODE) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == CaptureActivityHandler.QUIT) {
                    Looper.myLooper().quit();
                }
            }
        };
        handlerInitLatch.countDown();
        Looper.loop();
    }

    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = host.getDecoder().buildLuminanceSource(data, width, height);
        Result rawResult = null;
        if (source != null) {
            try {
                rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // not found in this frame
            } finally {
                reader.reset();
            }
        }
        Handler hostHandler = host.getHandler();
        if (hostHandler == null) {
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(hostHandler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            int[] pixels = source.renderThumbnail();
            int thumbWidth = source.getThumbnailWidth();
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, source.getThumbnailHeight(),
                    Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            bundle.putByteArray(BARCODE_BITMAP, out.toByteArray());
            bundle.putFloat(BARCODE_SCALED_FACTOR, (float) thumbWidth / source.getWidth());
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(hostHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}

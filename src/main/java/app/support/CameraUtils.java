/*
 * Camera helpers. hasCamera asks the camera2 CameraManager whether any camera id is listed.
 * copyFileToResultUri copies a captured file to the content or file URI named in a result intent.
 * It returns false for a non-OK result and true when there is no target URI or after copying. I/O
 * problems surface as exceptions.
 */
package app.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;

import app.license.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraUtils {


    @SuppressLint("ObsoleteSdkInt")
    public static boolean hasCamera(Context context) {
        try {
            CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            return cm.getCameraIdList().length > 0;
        }
        catch (CameraAccessException e) {
            return false;
        }
    }

    public static boolean copyFileToResultUri(final Context context, final int resultCode,
                                              final Intent resultData, final File camFile) throws IOException {
        // A cancelled or failed capture copies nothing.
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }
        // Without a target URI nothing is copied, but the result still counts as a success.
        if (resultData == null || resultData.getData() == null) {
            return true;
        }
        final Uri resultUri = resultData.getData();
        OutputStream out = null;
        FileInputStream inp = null;
        try {

            inp = new FileInputStream(camFile);
            String scheme = resultUri.getScheme();
            // content URIs go through the ContentResolver and file URIs straight to their path;
            // any other scheme, such as http, ends in IOException.
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                out = context.getContentResolver().openOutputStream(resultUri);
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                if (resultUri.getPath() == null) {
                    throw new IOException("Invalid file uri");
                }
                final File f = new File(resultUri.getPath());
                out = new FileOutputStream(f);
            } else {
                throw new IOException("Unknown scheme");
            }


            AppUtils.copyStream(inp, out);
        } catch (Throwable e) {
            // Rethrows any error unwrapped; the I/O errors callers handle are declared
            throw CameraUtils.<RuntimeException>sneakyThrow(e);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Turns a bitmap into JPEG bytes, shrunk so its longer side is at most 250 pixels, for passing
 * through a Parcel. The Bitmap constructor scales and compresses once. The Parcel constructor and
 * writeToParcel only move the byte array, and ScanImageCreator calls the Parcel constructor.
 */
package app.license;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public class ScanImage implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ScanImageCreator();
    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    public byte[] data;

    public ScanImage(Bitmap bitmap) {
        int targetWidth;
        int originalWidth;
        int targetHeight;
        boolean hasResized = true;
        // Upper bound in pixels for the longer side; a square image goes to the height branch.
        int max = 250;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            if (bitmap.getWidth() > max) {
                // Example: 1000x500 gives targetHeight round(500 * 250 / 1000) = 125 and
                // targetWidth 250.
                targetHeight = Math.round((((float) bitmap.getHeight()) * max) / bitmap.getWidth());
                targetWidth = max;
            } else {
                hasResized = false;
                int width = max;
                targetHeight = bitmap.getHeight();
                targetWidth = width;
            }
        } else if (bitmap.getHeight() > max) {
            targetWidth = Math.round((((float) bitmap.getWidth()) * max) / bitmap.getHeight());
            targetHeight = max;
        } else {
            hasResized = false;
            targetHeight = max;
            targetWidth = bitmap.getWidth();
        }
        if (hasResized) {
            // Large reductions scale in two steps. For 1000x500 to 250x125, the image goes first
            // to 500x250 and then to 250x125. A 400x300 source, whose target is 250x188, is scaled
            // once.
            if (bitmap.getWidth() > targetWidth *2 || bitmap.getHeight() > targetHeight*2) {
                bitmap = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(bitmap,
                        targetWidth * 2, targetHeight * 2, true), targetWidth, targetHeight, true);
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            }
        }
        Bitmap.CompressFormat format = COMPRESS_FORMAT;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // JPEG quality 85 out of 100; the byte count depends on image content.
        bitmap.compress(format, 85, stream);
        this.data = stream.toByteArray();
    }

    public ScanImage(Parcel parcel) {
        // Reads the array that writeToParcel wrote.
        this.data = parcel.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByteArray(this.data);
    }
}

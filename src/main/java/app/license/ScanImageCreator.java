/*
 * Lets Android rebuild ScanImage objects from a Parcel through the ScanImage(Parcel) constructor
 * and create typed arrays of them.
 */
package app.license;

import android.os.Parcel;
import android.os.Parcelable;

public final class ScanImageCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return new ScanImage(parcel);
    }
    @Override
    public Object[] newArray(int size) {
        return new ScanImage[size];
    }
}

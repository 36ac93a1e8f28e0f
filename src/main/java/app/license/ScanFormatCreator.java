/*
 * Rebuilds ScanFormat values from a Parcel by reading back the ordinal that
 * ScanFormat.writeToParcel wrote.
 */
package app.license;

import android.os.Parcel;
import android.os.Parcelable;

public final class ScanFormatCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        // A number outside the constant range throws ArrayIndexOutOfBoundsException.
        return ScanFormat.values()[parcel.readInt()];
    }
    @Override
    public Object[] newArray(int size) {
        return new ScanFormat[size];
    }
}

/*
 * Unpacks a Barcode.DriverLicense from a Parcel by calling its Parcel constructor, which reads the
 * fields, and builds null-filled DriverLicense arrays of the caller's size.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class DriverLicenseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Barcode.DriverLicense(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.DriverLicense[size];
    }
}

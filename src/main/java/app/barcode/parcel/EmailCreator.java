/*
 * Recreates a Barcode.Email from a Parcel through its Parcel constructor; newArray returns a real
 * Barcode.Email array, so callers can cast the Object[] result.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class EmailCreator  implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Barcode.Email(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.Email[size];
    }
}

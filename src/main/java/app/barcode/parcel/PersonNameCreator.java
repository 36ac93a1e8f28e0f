/*
 * Recreates a Barcode.PersonName from a Parcel by delegating to its Parcel constructor, and
 * creates typed PersonName arrays of the given length.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class PersonNameCreator  implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Barcode.PersonName(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Barcode.PersonName[size];
	}
}

/*
 * Rebuilds a Barcode.Phone from a Parcel using its Parcel constructor, and allocates Barcode.Phone
 * arrays sized by the caller, each slot null.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class PhoneCreator   implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Barcode.Phone(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Barcode.Phone[size];
	}
}

/*
 * Rebuilds a Barcode.Address from a Parcel by passing the parcel to its Parcel constructor, and
 * makes Barcode.Address arrays of the requested size.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class AddressCreator implements Parcelable.Creator {
		@Override
		public final Object createFromParcel(Parcel parcel) {
		return new Barcode.Address(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Barcode.Address[size];
	}
}

/*
 * Rebuilds a Barcode.ContactInfo from a Parcel through its Parcel constructor, and allocates
 * arrays whose runtime type is Barcode.ContactInfo[] despite the Object[] return type.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class ContactInfoCreator  implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Barcode.ContactInfo(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Barcode.ContactInfo[size];
	}
}

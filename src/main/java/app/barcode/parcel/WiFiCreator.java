/*
 * Rebuilds a Barcode.WiFi from a Parcel by calling its Parcel constructor, and creates typed
 * Barcode.WiFi arrays of the given size.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class WiFiCreator  implements Parcelable.Creator {
		@Override
		public final Object createFromParcel(Parcel parcel) {
		return new Barcode.WiFi(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Barcode.WiFi[size];
	}
}

/*
 * Rebuilds a Barcode.GeoPoint from a Parcel through its Parcel constructor and allocates GeoPoint
 * arrays; a negative size throws NegativeArraySizeException.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class GeoPointCreator  implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Barcode.GeoPoint(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Barcode.GeoPoint[size];
	}
}

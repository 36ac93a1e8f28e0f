/*
 * Restores a Barcode.FlightSegment by passing the Parcel to its constructor, and provides
 * FlightSegment arrays of the requested size with every slot null.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class FlightSegmentCreator  implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Barcode.FlightSegment(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Barcode.FlightSegment[size];
	}
}

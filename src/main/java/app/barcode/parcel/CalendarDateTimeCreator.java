/*
 * Recreates Barcode.CalendarDateTime objects from a Parcel by delegating to their Parcel
 * constructor, and allocates CalendarDateTime arrays whose slots all start null.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class CalendarDateTimeCreator  implements Parcelable.Creator {
		@Override
		public final Object createFromParcel(Parcel parcel) {
		return new Barcode.CalendarDateTime(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Barcode.CalendarDateTime[size];
	}
}

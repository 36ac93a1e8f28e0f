/*
 * Hands a Parcel to the Barcode.CalendarEvent constructor to rebuild an event, and creates typed
 * CalendarEvent arrays of the requested length.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class CalendarEventCreator  implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Barcode.CalendarEvent(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Barcode.CalendarEvent[size];
	}
}

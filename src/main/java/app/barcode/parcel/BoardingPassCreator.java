/*
 * Restores a Barcode.BoardingPass by handing the Parcel to its constructor, which does all the
 * field reading, and sizes typed BoardingPass arrays on request.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class BoardingPassCreator implements Parcelable.Creator {
		@Override
		public final Object createFromParcel(Parcel parcel) {
		return new Barcode.BoardingPass(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Barcode.BoardingPass[size];
	}
}

/*
 * Restores a Barcode.Sms by handing the Parcel to its constructor, which does all the reading, and
 * makes Barcode.Sms arrays of the requested size.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class SmsCreator  implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Barcode.Sms(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Barcode.Sms[size];
	}
}

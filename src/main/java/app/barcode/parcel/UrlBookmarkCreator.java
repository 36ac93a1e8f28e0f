/*
 * Recreates a Barcode.UrlBookmark from a Parcel through its Parcel constructor, and allocates
 * UrlBookmark arrays with every element starting null.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public final class UrlBookmarkCreator   implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Barcode.UrlBookmark(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Barcode.UrlBookmark[size];
	}
}

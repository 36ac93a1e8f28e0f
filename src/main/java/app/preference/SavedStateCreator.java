/*
 * Rebuilds saved multi-select states from a parcel through the state's parcel constructor, and
 * allocates typed arrays of them for the parceling framework.
 */
package app.preference;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for {@link MultiSelectSavedState}.
 */
public final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public final MultiSelectSavedState createFromParcel(final Parcel source) {
		return new MultiSelectSavedState(source);
	}

	@Override
	public final MultiSelectSavedState[] newArray(final int size) {
		return new MultiSelectSavedState[size];
	}
}

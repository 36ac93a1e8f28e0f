package app.preference;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MultiSelectSavedState extends Preference.BaseSavedState {

	public static final Parcelable.Creator CREATOR = new SavedStateCreator();

	public Set selectedValues;

	/**
	 * Wraps the superclass state.
	 * 
	 * @param superState
	 *            the superclass state
	 */
	public MultiSelectSavedState(final Parcelable superState) {
		// This constructor leaves selectedValues null; it must be assigned before writeToParcel,
		// which calls size() on it.
		super(superState);
	}

	/**
	 * Restores the state, including the selected values, from a parcel.
	 * 
	 * @param source
	 *            the parcel to read from
	 */
	public MultiSelectSavedState(final Parcel source) {
		super(source);

		// Reads the count, then that many strings, in the same order writeToParcel writes them
		// after the superclass state.
		int count = source.readInt();
		this.selectedValues = new HashSet(count);
		for (int i = 0; i < count; i++) {
			this.selectedValues.add(source.readString());
		}
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);

		dest.writeInt(this.selectedValues.size());

		for (final Iterator localIterator = this.selectedValues.iterator(); localIterator.hasNext();) {
			final String value = (String) localIterator.next();
			dest.writeString(value);
		}
	}
}

/*
 * Keeps a multi-select preference's selected values in step with the dialog's checkboxes and
 * records whether anything changed.
 */
package app.preference;

import android.content.DialogInterface;

import com.milerio.android.preference.MultiSelectListPreference;

/**
 * Updates the preference's selected values when an item is checked or unchecked.
 */
public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	public final MultiSelectListPreference preference;

	public MultiChoiceListener(final MultiSelectListPreference preference) {
		super();
		this.preference = preference;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		if (isChecked) {
			// Set add and remove return true only when the set changes, and OR-ing keeps changed
			// true once set.
			preference.changed |= preference.selectedValues.add(preference.entryValues[which].toString());
		} else {
			preference.changed |= preference.selectedValues.remove(preference.entryValues[which].toString());
		}
	}
}

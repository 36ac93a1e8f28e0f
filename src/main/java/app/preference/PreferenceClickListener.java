/*
 * Forwards every click on the view this listener is attached to, along with that view, to the
 * preference's handleClick.
 */
package app.preference;

import android.view.View;

import com.milerio.android.preference.EditTextPreferenceExt;

/**
 * Forwards view clicks to the preference.
 */
public final class PreferenceClickListener implements View.OnClickListener {
	
	public final EditTextPreferenceExt preference;

	public PreferenceClickListener(EditTextPreferenceExt preference) {
		super();
		this.preference = preference;
	}

	@Override
	public final void onClick(final View view) {
		preference.handleClick(view);
	}
}

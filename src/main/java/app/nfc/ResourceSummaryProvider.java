/*
 * Formats string resource resId with the text of an EditTextPreference to build its summary.
 */
package app.nfc;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

public class ResourceSummaryProvider implements Preference.SummaryProvider {

	public final int resId;
    
    public ResourceSummaryProvider(int resId){
    	this.resId = resId;
    }
    
	@Override
	public CharSequence provideSummary(Preference pref) {
		// Attaching this to any other Preference type makes the cast throw ClassCastException.
		EditTextPreference textPref = (EditTextPreference) pref;
		return textPref.getContext().getString(resId, textPref.getText());
	}
}

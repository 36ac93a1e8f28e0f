/*
 * Selects how the preference parser handles a matching product section.
 */
package app.preference;

public enum PreferenceMode {

	MODE_INVALID, MODE_LOADPREFERENCES, MODE_FINDPRODUCT
}

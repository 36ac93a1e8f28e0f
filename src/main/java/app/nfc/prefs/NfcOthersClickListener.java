/*
 * NfcRootPreferenceFragment attaches this click handler to the other-tags entry; it opens the
 * other-tags settings activity through the fragment that owns it.
 */
package app.nfc.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import com.milerio.android.nfcscanner.activity.NFCScannerNfcOthersSettingsActivity;

public class NfcOthersClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The owning fragment supplies both the context for the Intent and the startActivity call.
     */
    public final NfcRootPreferenceFragment owner;

    public NfcOthersClickListener(NfcRootPreferenceFragment owner) {
        this.owner = owner;
    }

    /**
     * Always returns true after starting NFCScannerNfcOthersSettingsActivity with owner.getContext() as the
     * context.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        owner.startActivity(new Intent(owner.getContext(), NFCScannerNfcOthersSettingsActivity.class));
        return true;
    }
}

/*
 * NfcRootPreferenceFragment attaches this click handler to the NFC-V entry; it opens the NFC-V
 * settings activity through the fragment that owns it.
 */
package app.nfc.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import com.milerio.android.nfcscanner.activity.NFCScannerNfcVSettingsActivity;

public class NfcVClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The owning fragment supplies both the context for the Intent and the startActivity call.
     */
    public final NfcRootPreferenceFragment owner;

    public NfcVClickListener(NfcRootPreferenceFragment owner) {
        this.owner = owner;
    }

    /**
     * Always returns true after starting NFCScannerNfcVSettingsActivity with owner.getContext() as the
     * context.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        owner.startActivity(new Intent(owner.getContext(), NFCScannerNfcVSettingsActivity.class));
        return true;
    }
}

package app.nfc.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import b.u.v;

import com.milerio.android.nfcscanner.activity.NFCScannerNfcVSettingsActivity;

public class NfcVClickListener implements v {

    public final NfcRootPreferenceFragment owner;

    public NfcVClickListener(NfcRootPreferenceFragment owner) {
        this.owner = owner;
    }

    /**
     * Always returns true after starting NFCScannerNfcVSettingsActivity with owner.j() as the
     * context.
     */
    @Override
    public boolean a(Preference preference) {
        owner.v0(new Intent(owner.j(), NFCScannerNfcVSettingsActivity.class));
        return true;
    }
}

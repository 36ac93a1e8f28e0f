package app.nfc.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import b.u.v;

import com.milerio.android.nfcscanner.activity.NFCScannerNfcOthersSettingsActivity;

public class NfcOthersClickListener implements v {

    public final NfcRootPreferenceFragment owner;

    public NfcOthersClickListener(NfcRootPreferenceFragment owner) {
        this.owner = owner;
    }

    /**
     * Always returns true after starting NFCScannerNfcOthersSettingsActivity with owner.j() as the
     * context.
     */
    @Override
    public boolean a(Preference preference) {
        owner.v0(new Intent(owner.j(), NFCScannerNfcOthersSettingsActivity.class));
        return true;
    }
}

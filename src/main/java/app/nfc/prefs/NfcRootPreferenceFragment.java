package app.nfc.prefs;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;

import app.nfc.NfcSettings;

import b.u.f0;

import com.milerio.android.barcodekbd.demo.R;

public class NfcRootPreferenceFragment extends f0 {

    @Override
    public void w0(Bundle bundle, String rootKey) {

        y0(R.xml.nfcscanner_root_preferences, rootKey);
        Context context = j();
        // Without a context, neither entry gets its status text or click listener.
        if (context != null) {
            Preference nfcVPreferences = b("nfcscanner_nfc_v_preferences");
            if (nfcVPreferences != null) {
                // Defaults to the disabled text unless NfcSettings, read through the application
                // context, reports NFC-V enabled.
                int enableText = R.string.nfcscanner_generics_disabled;
                if (NfcSettings.getInstance(context.getApplicationContext()).isVEnabled()) {
                    enableText = R.string.nfcscanner_generics_enabled;
                }
                nfcVPreferences.V(nfcVPreferences.c_3.getString(enableText));
                nfcVPreferences.h = new NfcVClickListener(this);
            }
            // Key strings must match those in nfcscanner_root_preferences; an entry that is not
            // found is skipped.
            Preference nfcOthersPreference = b("nfcscanner_nfc_other_preferences");
            if (nfcOthersPreference != null) {
                int enableText = R.string.nfcscanner_generics_disabled;
                if (NfcSettings.getInstance(context.getApplicationContext()).isOtherEnabled()) {
                    enableText = R.string.nfcscanner_generics_enabled;
                }
                nfcOthersPreference.V(nfcOthersPreference.c_3.getString(enableText));
                nfcOthersPreference.h = new NfcOthersClickListener(this);
            }
        }
    }

}

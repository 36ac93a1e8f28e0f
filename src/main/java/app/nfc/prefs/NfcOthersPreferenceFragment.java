package app.nfc.prefs;

import android.os.Bundle;

import b.u.f0;

import com.milerio.android.barcodekbd.demo.R;

public class NfcOthersPreferenceFragment extends f0 {

    /**
     * Hands only the others preference XML and rootKey to y0.
     */
    @Override
    public void w0(Bundle bundle, String rootKey) {
        y0(R.xml.nfcscanner_nfc_others_preferences, rootKey);
    }
}

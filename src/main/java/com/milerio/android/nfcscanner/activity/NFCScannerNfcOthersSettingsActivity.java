package com.milerio.android.nfcscanner.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import b.b.c.d_2;
import b.o.b.a_2;
import b.o.b.f0;

import app.nfc.prefs.NfcOthersPreferenceFragment;

import com.milerio.android.barcodekbd.demo.R;

/**
 * Activity for NFC preferences
 */
public class NFCScannerNfcOthersSettingsActivity extends AppCompatActivity {

    // up navigation behaves like the back button
    @Override
    public boolean F() {
        // Delegates to onBackPressed and reports the call as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the other NFC settings activities; only the fragment placed into
        // R.id.settings differs.
        setContentView(R.layout.settings_activity);
        f0 fragmentManager = w();
        a_2 fragmentTransaction = new a_2(fragmentManager);
        fragmentTransaction.o(R.id.settings, new NfcOthersPreferenceFragment());
        fragmentTransaction.d();
        d_2 actionBar = B();
        // B() may return null, so it is checked before use.
        if (actionBar != null) {
            actionBar.c(true);
        }
    }
}

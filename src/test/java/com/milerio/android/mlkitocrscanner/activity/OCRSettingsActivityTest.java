package com.milerio.android.mlkitocrscanner.activity;

import testsupport.PlayServicesInstalled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.milerio.android.barcodekbd.SettingsPathsTest;
import com.milerio.android.barcodekbd.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesInstalled.class)
public class OCRSettingsActivityTest {

    @Test
    public void settingsAreStoredWhereTheScannerReadsThem() {
        OCRSettingsActivity activity = SettingsPathsTest.scannerSettings("OCR", "mlkitocrscanner", OCRSettingsActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        ListPreference newline = fragment.findPreference("mlkitocr_newline_character");
        ListPreference orientation = fragment.findPreference("mlkitocr_orientation");
        assertTrue(fragment.findPreference("mlkitocr_torch_at_start") instanceof SwitchPreferenceCompat);

        newline.setValue("2");
        orientation.setValue("0");
        android.content.SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        assertEquals("2", prefs.getString("mlkitocr_newline_character", null));
        assertEquals(0, Integer.parseInt(prefs.getString("mlkitocr_orientation", null)));
    }
}

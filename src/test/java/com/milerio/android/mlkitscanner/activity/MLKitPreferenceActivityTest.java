package com.milerio.android.mlkitscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.milerio.android.barcodekbd.demo.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MLKitPreferenceActivityTest {

    /** The screen stores each setting with the type MlkitScannerPlugin.startScan reads it. */
    @Test
    public void settingsAreStoredAsThePluginReadsThem() {
        MLKitPreferenceActivity activity = Robolectric.setupActivity(MLKitPreferenceActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);

        ((SeekBarPreference) fragment.findPreference("mlkit_camera_quality")).setValue(3);
        ((SeekBarPreference) fragment.findPreference("mlkit_firstsingle_waittime_preference")).setValue(800);
        ((ListPreference) fragment.findPreference("mlkit_orientation")).setValue("1");
        ((ListPreference) fragment.findPreference("mlkit_select_mode")).setValue("SELECT_MODE_MULTIPLE");
        ((MultiSelectListPreference) fragment.findPreference("mlkit_2d_barcodes"))
                .setValues(new HashSet<>(Arrays.asList("256", "16")));
        ((SwitchPreferenceCompat) fragment.findPreference("mlkit_silent")).setChecked(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(3, prefs.getInt("mlkit_camera_quality", -1));
        assertEquals(800, prefs.getInt("mlkit_firstsingle_waittime_preference", -1));
        assertEquals(1, Integer.parseInt(prefs.getString("mlkit_orientation", null)));
        assertEquals("SELECT_MODE_MULTIPLE", prefs.getString("mlkit_select_mode", null));
        assertEquals(new HashSet<>(Arrays.asList("256", "16")), prefs.getStringSet("mlkit_2d_barcodes", null));
        assertTrue(prefs.getBoolean("mlkit_silent", false));
    }
}

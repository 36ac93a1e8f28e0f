package com.milerio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import app.preference.CommonPreferenceKeys;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.preference.PreferencesActivity_About;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void systemIdIsCopiedToTheClipboard() {
        String systemId = ((TApplication) app).getFallbackDeviceId();
        assertTrue(systemId.startsWith("AID://"));

        PreferencesActivity_About screen = Robolectric.buildActivity(PreferencesActivity_About.class).setup().get();
        Preference entry = screen.findPreference(CommonPreferenceKeys.systemIdKey);
        // The entry's summary shows the same id that getFallbackDeviceId returns.
        assertEquals(systemId, entry.getSummary());
        // A click is reported as handled and puts the id on the clipboard as the first item.
        assertTrue(screen.onPreferenceClick(entry));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(systemId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void whatsNewStoresAcceptanceOfBothTexts() {
        WhatsNewActivity page = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        page.tosCheckBox.setChecked(true);
        // With only the terms box checked, OK stays disabled.
        assertFalse(page.okButton.isEnabled());
        page.privacyCheckBox.setChecked(true);
        page.okButton.performClick();
        assertTrue(page.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The stored "version" values are the URL strings from resources.
        assertEquals(app.getString(R.string.commons_terms_of_service_url), prefs.getString("tos_version", null));
        assertEquals(app.getString(R.string.commons_privacy_policy_url), prefs.getString("privacy_policy_version", null));
    }

    @Test
    public void welcomeLeavesFromItsLastPageToTheMainActivity() {
        // The extra names the activity started when the welcome pages end.
        Intent intent = new Intent(app, WelcomeActivity.class).putExtra("main-activity", AboutActivity.class.getName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // Moves through pages 1 to count - 1 and checks the screen is still open before each move;
        // reaching the last page finishes it.
        for (int page = 1; page < welcome.pagerHelper.getCount(); page++) {
            assertFalse(welcome.isFinishing());
            welcome.pagerHelper.pager.setCurrentItem(page);
        }
        assertTrue(welcome.isFinishing());
        assertEquals(AboutActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Stores the app's version code under LAST_VERSION_CODE; -1 here would mean nothing was
        // stored.
        assertEquals(((TApplication) app).versionCode,
                PreferenceManager.getDefaultSharedPreferences(app).getInt("LAST_VERSION_CODE", -1));
    }
}

/*
 * Rebuilds the keyboard settings screen: the preferences the base fragment created are moved into
 * a common category, and a settings category with buttons for the barcode keyboard settings and
 * permissions is added. A purchase category with a store entry is added only while billing is
 * available and the app is unlicensed. onResume removes that category once the license checker
 * reports a license, using the screen and app fields set in onCreate.
 */
package app.scan.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.android.inputmethod.latin.settings.SettingsFragment;
import com.milerio.android.barcodekbd.TApplicationBase;
import com.milerio.android.barcodekbd.demo.R;

import java.util.ArrayList;

/**
 * Settings fragment adding the barcode keyboard categories to the keyboard
 * settings.
 */
public class MainSettingsFragment extends SettingsFragment {

  /** The preference screen instance */
  public PreferenceScreen screen;

  /** The application instance */
  public TApplicationBase app;


  /**
   * @see com.android.inputmethod.latin.settings.SettingsFragment#onCreate(android.os.Bundle)
   *
   * @param savedInstanceState
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This must run first, because the base fragment fills the preference screen that the
    // following loop empties.
    super.onCreate(savedInstanceState);

    this.screen = getPreferenceScreen();

    this.app = (TApplicationBase) getActivity().getApplication();

    /** Temporarily store to reorder */
    ArrayList<Preference> keyboardPreferences = new ArrayList<Preference>();

    // Collect preference elements
    while (this.screen.getPreferenceCount() > 0) {
      // Index 0 is always taken because each removal shifts the remaining entries down; with three
      // entries, three passes remove and collect them in their original order.
      Preference pref = this.screen.getPreference(0);
      this.screen.removePreference(pref);
      keyboardPreferences.add(pref);
    }

    /** Wrapper category for the pre-existing entries. */
    PreferenceCategory categoryCommon = new PreferenceCategory(getActivity());
    categoryCommon.setTitle(R.string.keyboard_preferences_common_category_title);
    this.screen.addPreference(categoryCommon);

    // Add original elements into the common category
    for (Preference p : keyboardPreferences) {
      // The collected preferences are added back in their original order, now under the common
      // category, which is the only entry left on the screen at this point.
      categoryCommon.addPreference(p);
    }

    if (this.app.isBillingAvailable() && !this.app.getLicenseChecker().isLicensed()) {
      PreferenceCategory categoryPurchase = new PreferenceCategory(getActivity());
      categoryPurchase.setKey("PREF_BSK_CATEGORY_PURCHASE");
      categoryPurchase.setOrder(-10);
      categoryPurchase.setTitle(R.string.commons_preferences_license_status_category);
      this.screen.addPreference(categoryPurchase);

      /** Buy inapp billing */
      Preference iab = new Preference(getActivity());
      iab.setOrder(1);
      iab.setTitle(R.string.barcode_scanner_demo_buy_title);
      iab.setSummary(R.string.barcode_scanner_demo_buy_summary);
      // onResume looks up the category and this entry by these two keys, so the keys must match
      // there.
      iab.setKey("PREF_BSK_IN_APP_BILLING");
      iab.setOnPreferenceClickListener(new StoreOpenListener(this));
      categoryPurchase.addPreference(iab);
    }

    PreferenceCategory category = new PreferenceCategory(getActivity());
    category.setKey("PREF_BSK_CATEGORY_SETTINGS");
    category.setOrder(0);
    category.setTitle(R.string.barcodekbd_preferences_category);
    this.screen.addPreference(category);

    /** Button to open the barcode keyboard settings */
    Preference button = new Preference(getActivity());
    // The negative orders put the settings button (-9000) before the permissions button (-8000)
    // inside the category.
    button.setOrder(-9000);
    button.setTitle(R.string.barcodekbd_preferences_title);
    button.setOnPreferenceClickListener(new SettingsOpenListener(this));
    category.addPreference(button);

    /** Button to open the permission settings */
    Preference permBtn = new Preference(getActivity());
    permBtn.setOrder(-8000);
    permBtn.setTitle(R.string.commons_preferences_permissions_settings_title);
    permBtn.setSummary(R.string.commons_preferences_permissions_settings_summary);
    permBtn.setOnPreferenceClickListener(new PermissionsClickListener(this));
    category.addPreference(permBtn);
  }

  /**
   * @see android.preference.PreferenceFragment#onResume()
   *
   */
  @Override
  public void onResume() {
    // Only removal happens here; a purchase category that onCreate never added is not added back
    // on resume.
    if (this.app.isBillingAvailable()) {
      PreferenceCategory purchaseCat = (PreferenceCategory) this.screen
          .findPreference("PREF_BSK_CATEGORY_PURCHASE");
      if (null != purchaseCat) {
        /** Element to buy the full version */
        Preference iabElement = purchaseCat
            .findPreference("PREF_BSK_IN_APP_BILLING");

        if (this.app.getLicenseChecker().isLicensed() && (null != iabElement)) {
          purchaseCat.removePreference(iabElement);
          this.screen.removePreference(purchaseCat);
        }
      }
    }

    super.onResume();
  }
}

/*
 * Adds to the Latin IME fragment registration: after the base set is registered, the main settings
 * fragment and the advanced settings override fragment are registered as well.
 */
package app.password.setup;

import app.scan.ui.MainSettingsFragment;

import com.android.inputmethod.latin.utils.FragmentUtils;
import com.milerio.android.barcodekbd.activity.AdvancedSettingsFragmentOverride;

/**
 * Utilities for managing fragments for Latin IME.
 */
public class LatinFragmentRegistry extends FragmentUtils {

    @Override
    public void initLatinImeFragments() {
        super.initLatinImeFragments();

        addFragment(MainSettingsFragment.class);
        addFragment(AdvancedSettingsFragmentOverride.class);
    }
}

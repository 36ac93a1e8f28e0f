/*
 * Stand-in for the AOSP keyboard's fragment registry (utils.FragmentUtils), which no registry serves:
 * the names of the fragments the settings activity may open; an app registers its own by a subclass.
 */
package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;
import com.android.inputmethod.latin.settings.SettingsFragment;

import java.util.HashSet;

public class FragmentUtils {

    private static FragmentUtils sInstance;

    private final HashSet<String> mFragments = new HashSet<>();

    public static void createInstance(Class<? extends FragmentUtils> type)
            throws IllegalAccessException, InstantiationException {
        FragmentUtils instance = type.newInstance();
        instance.initLatinImeFragments();
        sInstance = instance;
    }

    public void initLatinImeFragments() {
        addFragment(SettingsFragment.class);
        addFragment(AdvancedSettingsFragment.class);
    }

    public void addFragment(Class fragment) {
        mFragments.add(fragment.getName());
    }

    public static boolean isValidFragment(String name) {
        if (sInstance == null) {
            sInstance = new FragmentUtils();
            sInstance.initLatinImeFragments();
        }
        return sInstance.mFragments.contains(name);
    }
}

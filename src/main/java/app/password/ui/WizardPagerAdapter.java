package app.password.ui;

import android.os.Bundle;

import app.support.StringUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Adapter for fragment pager displaying {@link SetupWizardFragment}s.
 */
public class WizardPagerAdapter extends FragmentPagerAdapter {

    public AbstractSettingsHelper[] items;
    public SetupWizardFragment[] fragments;

    /**
     * Constructor.
     *
     * @param fm
     * @param items
     */
    public WizardPagerAdapter(FragmentManager fm, AbstractSettingsHelper[] items) {
        super(fm);
        this.items = items;
        // One slot per item, so a position must be below items.length or storing the fragment throws.
        this.fragments = new SetupWizardFragment[items.length];
    }

    @Override
    public Fragment getItem(int position) {
        // Each call creates a new fragment and overwrites that position's slot in fragments.
        SetupWizardFragment fragment = new SetupWizardFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        // keep the fragment instance

        fragments[position] = fragment;

        return fragment;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are one-based, so position 0 shows "OBJECT 1".
        return StringUtils.newBuilder("OBJECT ").append(position + 1).toString();
    }

}

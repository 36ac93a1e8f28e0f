package app.password.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.milerio.android.TApplication;
import com.milerio.android.activity.WelcomeActivity;
import com.milerio.android.barcodekbd.demo.R;

/**
 * Welcome Pager adapter. The last page is a waiting page.
 */
public class WelcomePagerAdapter extends FragmentPagerAdapter implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    // The owner activity
    public final WelcomeActivity activity;

    // Languages support
    public String languageDir;
    public int pageCount;
    public int currentPage;

    // The views managed by this adapter.
    public ViewPager pager;
    public ViewGroup dotContainer;


    /**
     * Create a new instance of page adapter.
     *
     * @param activity        the owner activity
     * @param fragmentManager the fragment manager.
     * @param pager           the paging element.
     * @param dotContainer    the container of dots.
     */
    public WelcomePagerAdapter(WelcomeActivity activity, FragmentManager fragmentManager, ViewPager pager, ViewGroup dotContainer) {
        super(fragmentManager);

        // Languages support
        this.activity = activity;
        this.languageDir = activity.getResources().getString(R.string.commons_welcome_activity_languages);
        // There is one page beyond the configured count, used as the waiting page. With 3
        // configured pages, pageCount is 4 and index 3 is the waiting page.
        this.pageCount = activity.getResources().getInteger(R.integer.commons_welcome_activity_pages) + 1;
        // -1 means no page has been selected yet; onPageSelected then treats dot 0 as the current
        // one.
        this.currentPage = -1;

        // Store views
        this.pager = pager;
        this.dotContainer = dotContainer;

        // Listeners
        this.pager.setAdapter(this);
        // Registered here so that every selection updates the dots and the info text.
        this.pager.setOnPageChangeListener(this);

        final int childCount = dotContainer.getChildCount();
        // Only the first pageCount - 1 dots get click listeners, and all later children are
        // hidden. With pageCount 4, dots 0 to 2 stay visible.
        for (int index = 0; index < childCount; index++) {
            if (index < (pageCount - 1)) {
                dotContainer.getChildAt(index).setOnClickListener(this);
            } else {
                dotContainer.getChildAt(index).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the fragment for this position.
     *
     * @param position fragment position.
     * @return the fragment.
     */
    @Override
    public Fragment getItem(int position) {
        // The last index returns the waiting fragment; every other position loads a help page.
        if (position == pageCount - 1) {
            final Fragment fragment = new WelcomeWaitFragment();
            return fragment;

        } else {
            // File numbers start at 1 and always get a single leading zero: position 0 gives
            // welcome_01.html, and position 9 would give welcome_010.html.
            String pageName = TApplication.getHelpUrl(languageDir) + "welcome_0" + (position + 1) + ".html";
            TApplication.logWarning("Create fragment for page #" + position + " => " + pageName);

            final Bundle args = new Bundle();
            args.putString("url", pageName);
            final Fragment fragment = new WebPageFragment();
            fragment.setArguments(args);

            return fragment;
        }
    }

    /**
     * Ge the fragment count.
     *
     * @return the page count.
     */
    @Override
    public int getCount() {
        return pageCount;
    }

    // ////////////////////////
    // View.OnClickListener //
    // ////////////////////////

    /**
     * Set the current item to item that was clicked.
     */
    @Override
    public void onClick(View view) {
        // A dot's child index equals its page index. A view that is not in the container gives -1
        // and is ignored.
        final int index = dotContainer.indexOfChild(view);
        if (index >= 0) {
            pager.setCurrentItem(index);
        }
    }

    /**
     * The page has been scrolled.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Nothing to do
    }

    /**
     * A new page has been selected. In last page, launch the main activity.
     */
    @Override
    public void onPageSelected(int position) {
        // Shift dot icons
        final Drawable src = ((ImageView) dotContainer.getChildAt(currentPage < 0 ? 0 : currentPage)).getDrawable();
        // The drawables of the old and new dot are swapped, so the highlighted image moves to the
        // selected page without naming either image.
        final ImageView dstView = (ImageView) dotContainer.getChildAt(position);
        ((ImageView) dotContainer.getChildAt(currentPage < 0 ? 0 : currentPage)).setImageDrawable(dstView.getDrawable());
        dstView.setImageDrawable(src);

        // Current page
        currentPage = position;

        // Modify the next text
        switch (pageCount - currentPage) {
            // pageCount - currentPage is 1 on the waiting page, which clears the text and starts
            // the main activity, and 2 on the last content page.
            case 1:
                activity.infoView.setText("");
                activity.launchMainActivity();
                break;

            case 2:
                activity.infoView.setText(R.string.commons_welcome_activity_swipe_start);
                break;

            default:
                activity.infoView.setText(R.string.commons_welcome_activity_swipe_more);
                break;
        }
    }

    /**
     * State changed.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Nothing to do
    }

}

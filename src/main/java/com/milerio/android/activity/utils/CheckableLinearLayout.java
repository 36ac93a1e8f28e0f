package com.milerio.android.activity.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Provides a linear layout in which the
 * {@link Checkable#isChecked()} property uses the state set
 * attribute {@link android.R.attr#state_checked}, so widgets will show their framework-defined visual appearance
 * defined for the "Checked" state.
 */
public class CheckableLinearLayout
    extends LinearLayout
    implements Checkable
{

    /**
     * Drawable state set used while the view is
     * {@link CheckableLinearLayout#isChecked()}.
     */
    public static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    /**
     * State indicating whether the view is checked or not.
     */
    public boolean checked;

    /**
     * Instantiate a new {@link CheckableLinearLayout} from the specified
     * context and attribute set. The layout will then have a default state of
     * "checked set = false".
     */
    public CheckableLinearLayout(Context context, AttributeSet attrs)
    {
        // Starts unchecked, matching the drawable state until setChecked is called.
        super( context, attrs);
        checked = false;
    }

    /**
     * @see Checkable#isChecked()
     */
    @Override
    public boolean isChecked()
    {
        return checked;
    }

    /**
     * @see android.view.View#onCreateDrawableState(int)
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        // One extra slot is reserved so mergeDrawableStates can add state_checked; without it the
        // array may have no room for it.
        final int[] drawableState = super.onCreateDrawableState( extraSpace + 1);
        if ( isChecked())
        {
            mergeDrawableStates( drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * @see Checkable#setChecked(boolean)
     */
    @Override
    public void setChecked( boolean checked)
    {
        // The drawable state is refreshed only on an actual change, so repeated calls with the
        // same value cost nothing.
        if ( checked != this.checked)
        {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    /**
     * @see Checkable#toggle()
     */
    @Override
    public void toggle()
    {
        // Goes through setChecked so the drawable state is refreshed too.
        setChecked( !checked);
    }
}

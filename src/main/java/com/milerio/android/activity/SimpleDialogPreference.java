/*
 * Extends DialogPreference so that each click on a dialog button is passed on to an optional
 * PreferenceSelectListener. The listener gets this preference and the button code, after the base
 * class has handled the click. setOnButtonClickListener stores the listener in a single slot, and
 * onClick checks it for null before calling it.
 */
package com.milerio.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import app.password.ui.PreferenceSelectListener;

public class SimpleDialogPreference extends DialogPreference
{
    /**
     * Listener for click events coming from the underlying dialog.
     */
    public PreferenceSelectListener buttonClickListener = null;

    /**
     * @see DialogPreference#DialogPreference(android.content.Context, AttributeSet, int)
     */
    public SimpleDialogPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super( context, attrs, defStyleAttr);
    }

    /**
     * @see DialogPreference#DialogPreference(android.content.Context, AttributeSet)
     */
    public SimpleDialogPreference(Context context, AttributeSet attrs)
    {
        super( context, attrs);
    }

    /**
     * @see android.preference.DialogPreference#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Calls the base class first so it has handled the button before the listener is told.
        super.onClick( dialog, which);

        // Notify the listener, if available/assigned.
        if ( buttonClickListener != null)
        {
            buttonClickListener.onPreferenceSelected( this, which);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns notification off.
     */
    public void setOnButtonClickListener(PreferenceSelectListener listener)
    {
        this.buttonClickListener = listener;
    }
}

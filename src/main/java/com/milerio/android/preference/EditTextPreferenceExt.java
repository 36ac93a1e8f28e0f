package com.milerio.android.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.preference.PreferenceClickListener;

import com.milerio.android.barcodekbd.demo.R;

/**
 * A text preference whose dialog has a helper button under the text field; subclasses say what
 * the button does in {@link #onHelperClick(View)}.
 */
public class EditTextPreferenceExt extends EditTextPreference {

    public Button helperButton;

    public EditTextPreferenceExt(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditTextPreferenceExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditTextPreferenceExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPreferenceExt(Context context) {
        super(context);
    }

    @Override
    protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
        super.onAddEditTextToDialogView(dialogView, editText);
        helperButton = new Button(getContext());
        helperButton.setText(R.string.commons_preference_helper_button);
        helperButton.setOnClickListener(new PreferenceClickListener(this));
        ((ViewGroup) editText.getParent()).addView(helperButton);
    }

    /** Called by the helper button's listener. */
    public void handleClick(View view) {
        onHelperClick(view);
    }

    /** What the helper button does; nothing here. */
    public void onHelperClick(View view) {
    }
}

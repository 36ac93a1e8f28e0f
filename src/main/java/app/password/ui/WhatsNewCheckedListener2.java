/*
 * Behaves like WhatsNewCheckedListener: each checked-state change, whatever the button or value,
 * makes the WhatsNew activity run updateOkButton again, so the activity decides the OK button's
 * state.
 */
package app.password.ui;

import android.widget.CompoundButton;

import com.milerio.android.activity.WhatsNewActivity;

public class WhatsNewCheckedListener2 implements CompoundButton.OnCheckedChangeListener {

    public final WhatsNewActivity activity;


    public WhatsNewCheckedListener2(WhatsNewActivity activity) {
        super();

        this.activity = activity;
    }

    // //////////////////////////////////
    // CompoundButton.OnCheckedChange //
    // //////////////////////////////////

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updateOkButton();
    }

}

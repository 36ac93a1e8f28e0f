/*
 * Forwards every checked-state change of a compound button to the WhatsNew activity's
 * updateOkButton. It ignores which button changed and its new value, so the activity alone decides
 * the OK button's state.
 */
package app.password.ui;

import android.widget.CompoundButton;

import com.milerio.android.activity.WhatsNewActivity;

public class WhatsNewCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final WhatsNewActivity activity;


    public WhatsNewCheckedListener(WhatsNewActivity activity) {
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

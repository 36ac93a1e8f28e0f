/*
 * Handles a tap on one engine row by recording that engine's id as the activity's selection, then
 * re-syncing every row's radio button so only the row tagged with that id shows as checked.
 */
package app.scan.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.license.Scanner;

import com.milerio.android.barcodekbd.activity.EngineSelectionActivity;
import com.milerio.android.barcodekbd.demo.R;

public class EngineSelectClickListener implements View.OnClickListener{
    public final EngineSelectionActivity activity;
    public final Scanner engine;

    public EngineSelectClickListener(final EngineSelectionActivity activity, final Scanner info) {
        this.activity = activity;
        this.engine = info;
    }

    @Override
    public void onClick(View v) {
        LinearLayout parent;
        activity.selectedEngine = engine.getId();
        parent = (LinearLayout) activity.findViewById(R.id.EngineSelectionActivity_llEngines);
        // Each child of the engine container is cast to a LinearLayout that holds the radio button
        // and is tagged with its engine id. Comparing against the tag unchecks every other row,
        // which gives single selection across separate rows.
        for(int i = 0; i < parent.getChildCount(); i++){
            LinearLayout child = (LinearLayout)parent.getChildAt(i);
            RadioButton rb = (RadioButton) child.findViewById(R.id.rbEngineItemRadioButton);
            rb.setChecked(activity.selectedEngine.equals(child.getTag()));
        }
    }
}

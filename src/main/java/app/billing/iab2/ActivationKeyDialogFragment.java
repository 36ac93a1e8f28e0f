/*
 * Builds the activation key dialog. The dialog has an upper-case, no-suggestion text field above
 * an explanatory text, OK and Cancel buttons, and the soft keyboard shown on open. OK is wired to
 * ActivationKeyClickListener, which reads keyInput and host from this fragment. onCreateDialog
 * must run before onSaveInstanceState, because saving reads keyInput. The typed key survives
 * recreation through the "KEY" bundle entry.
 */
package app.billing.iab2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milerio.android.barcodekbd.demo.R;

public class ActivationKeyDialogFragment extends DialogFragment {

    /**
     * Set in onCreateDialog; both the click listener and onSaveInstanceState read it.
     */
    public EditText keyInput = null;
    /**
     * While this is null, pressing OK does nothing.
     */
    public BillingHost host = null;
    public static final int NO_FLAGS = 0;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Activity activity = getActivity();

        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams linParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(linParams);


        final EditText inputBox = new EditText(activity);
        // This id is looked up again below, so keyInput refers to this same EditText.
        inputBox.setId(100);
        inputBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        layout.addView(inputBox);

        final TextView textView = new TextView(activity);
        textView.setText(R.string.commons_billing_activation_dialog_text);
        layout.addView(textView);

        // 25 dp converted to whole pixels with the system display metrics; at density 2.0 this
        // gives 50 px of left and right padding.
        int dipFactor = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, Resources.getSystem().getDisplayMetrics());
        layout.setPadding(dipFactor, NO_FLAGS, dipFactor, NO_FLAGS);


        keyInput = (EditText)layout.findViewById(100);
        // On recreation, restores the key that onSaveInstanceState stored under "KEY".
        if (savedInstanceState != null) {
            final String key = savedInstanceState.getString("KEY");
            keyInput.setText(key, TextView.BufferType.EDITABLE);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder (getActivity());
        builder.setTitle(getString(R.string.commons_billing_activation_dialog_title));
        builder.setView(layout);
        builder.setNegativeButton(R.string.commons_button_cancel, null);
        builder.setPositiveButton(R.string.commons_button_ok, new ActivationKeyClickListener(this));

        final AlertDialog dialog = builder.create();
        // Only the buttons or the back key close the dialog; a tap outside it does not.
        dialog.setCanceledOnTouchOutside(false);

        keyInput.requestFocus();
        // Asks for the soft keyboard as soon as the dialog window appears, so the focused field
        // can be typed into at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the partly typed key under "KEY" so onCreateDialog can put it back.
        final String key = keyInput.getText().toString();
        outState.putString("KEY", key);
    }
}

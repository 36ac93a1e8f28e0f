/*
 * Wizard page fragment that is kept across configuration changes and listens for focus and touch
 * events on views. When an EditText loses focus, it hides the soft keyboard through the activity's
 * InputMethodManager.
 */
package app.password.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.milerio.android.barcodekbd.demo.R;

import androidx.fragment.app.Fragment;

/**
 * Setup wizard page which hides the soft keyboard when an edit text loses the focus.
 */
public class SetupWizardFragment extends Fragment implements View.OnTouchListener, View.OnFocusChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this instance across configuration changes
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        inflater.inflate(R.layout.abstract_setup_wizard_fragment, container, false);
        // always ends in a NullPointerException
        throw null;
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Only focus loss on an EditText hides the keyboard; focus gains and other view types are
        // ignored.
        if (view instanceof EditText && !hasFocus) {
            Activity activity = getActivity();
            // A detached fragment has no activity to get the service from, so the callback does
            // nothing.
            if (activity == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The view's window token picks the window whose keyboard is closed; flags 0 request
            // no special behaviour.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view still handles it as usual.
        return false;
    }
}

/*
 * Fragment that inflates the welcome screen's wait view and hides it once the hosting
 * WelcomeActivity reports that the backup has finished.
 */
package app.password.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milerio.android.activity.WelcomeActivity;
import com.milerio.android.barcodekbd.demo.R;

import androidx.fragment.app.Fragment;

/**
 * Fragment showing the wait view of the welcome screen.
 */
public class WelcomeWaitFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.commons_welcome_wait, container, false);

        // Expects a WelcomeActivity host; any other activity type makes this cast throw
        // ClassCastException.
        WelcomeActivity activity = (WelcomeActivity) getActivity();
        if (activity != null && activity.backupFinished) {
            // INVISIBLE keeps the view's layout space, so the surrounding content does not shift.
            v.setVisibility(View.INVISIBLE);
        }
        return v;
    }

}

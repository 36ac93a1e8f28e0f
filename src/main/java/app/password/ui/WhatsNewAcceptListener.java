/*
 * On a click, stores the current terms-of-service and privacy-policy URL strings in the default
 * shared preferences under tos_version and privacy_policy_version, then finishes the WhatsNew
 * activity.
 */
package app.password.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.milerio.android.activity.WhatsNewActivity;
import com.milerio.android.barcodekbd.demo.R;

public class WhatsNewAcceptListener implements View.OnClickListener {

    public final WhatsNewActivity activity;


    public WhatsNewAcceptListener(WhatsNewActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Storing the accepted versions in the shared preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

         SharedPreferences.Editor editor = preferences.edit();
         editor.putString("tos_version", activity.getString(R.string.commons_terms_of_service_url));
         editor.putString("privacy_policy_version", activity.getString(R.string.commons_privacy_policy_url));

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so finish need not wait for the write.
        editor.apply();

        // Back to the Main activity
        activity.finish();
    }

}

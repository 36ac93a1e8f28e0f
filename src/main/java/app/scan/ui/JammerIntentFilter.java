package app.scan.ui;

import android.content.IntentFilter;

import com.milerio.android.barcodekbd.activity.DemoJammerActivity;

/**
 * Intent filter for the action of {@link DemoJammerActivity}.
 */
public class JammerIntentFilter extends IntentFilter {

    public static final int FLAG_NONE = 0;

    /**
     * Matches only intents with DemoJammerActivity's result action, with no categories or data
     * types.
     */
    public JammerIntentFilter() {
        super(DemoJammerActivity.actionReturnResult);
    }
}

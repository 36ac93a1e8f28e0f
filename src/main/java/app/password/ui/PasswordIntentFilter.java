/*
 * Builds an IntentFilter that matches all three PasswordEvent actions, each named by
 * AppUtils.formatName from the enum class and the constant name.
 */
package app.password.ui;

import android.content.IntentFilter;

import app.license.AppUtils;

/**
 * Simple filter to get {@link PasswordEvent}s.
 */
public class PasswordIntentFilter extends IntentFilter {

    public PasswordIntentFilter() {
        // Senders must build the action string the same way, or their broadcast is not matched.
        super(AppUtils.formatName(PasswordEvent.class, PasswordEvent.PASSWORD_CHANGED.name()));
        addAction(AppUtils.formatName(PasswordEvent.class, PasswordEvent.PASSWORD_CLEARED.name()));
        addAction(AppUtils.formatName(PasswordEvent.class, PasswordEvent.PASSWORD_CORRECT.name()));
    }

}

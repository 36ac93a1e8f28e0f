/*
 * Lists the three password outcomes that PasswordIntentFilter registers as broadcast actions.
 */
package app.password.ui;

/**
 * Events.
 */
public enum PasswordEvent {
    PASSWORD_CORRECT,
    PASSWORD_CHANGED,
    PASSWORD_CLEARED
}

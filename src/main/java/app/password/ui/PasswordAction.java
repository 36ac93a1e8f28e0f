/*
 * Names the two password operations: changing a password and entering one.
 */
package app.password.ui;

/**
 * Password actions.
 */
public enum PasswordAction {
    CHANGE_PASSWORD,
    ENTER_PASSWORD
}

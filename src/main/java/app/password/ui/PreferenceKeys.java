package app.password.ui;

/**
 * Empty placeholder type passed to {@link TaskRunner}.
 */
public class PreferenceKeys {

}

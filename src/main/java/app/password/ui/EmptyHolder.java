package app.password.ui;

/**
 * Empty placeholder type passed to {@link HelpWebViewClient}.
 */
public class EmptyHolder {

}

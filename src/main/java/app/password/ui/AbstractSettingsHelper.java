/*
 * Declares an abstract class with no members, so subclasses inherit nothing.
 */
package app.password.ui;

public abstract class AbstractSettingsHelper {

}

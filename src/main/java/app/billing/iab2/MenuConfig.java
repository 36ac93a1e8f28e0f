/*
 * Empty class with no fields or methods; it is passed to the MenuItems constructor.
 */
package app.billing.iab2;

public class MenuConfig {
}

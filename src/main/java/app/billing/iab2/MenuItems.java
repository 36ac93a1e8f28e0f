/*
 * Holds two menu item references, which the constructor leaves null.
 */
package app.billing.iab2;

import android.view.MenuItem;

public class MenuItems {
    public MenuItem firstItem;
    public MenuItem secondItem;

    public MenuItems(MenuConfig menuConfig) {
    }
}

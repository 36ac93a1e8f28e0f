/*
 * Empty class with no fields or methods.
 */
package app.billing.iab2;

public class ListItemComparator {
}

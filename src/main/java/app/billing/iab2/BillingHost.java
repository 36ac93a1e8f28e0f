/*
 * Marker type with no members for the object that hosts the activation dialog.
 */
package app.billing.iab2;

public interface BillingHost {
}

/*
 * Two event kinds that travel through a verification run and are passed back to notifyResult.
 */
package app.billing;

public enum PurchaseType {
    LOAD_PURCHASES,

    PURCHASES_UPDATED
}

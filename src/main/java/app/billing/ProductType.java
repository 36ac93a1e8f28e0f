/*
 * Kinds of billable product: one-time in-app items, subscriptions, and an invalid marker.
 */
package app.billing;

public enum ProductType {
    
    INAPP,
    
    SUBSCRIPTION,
    
    INVALID
}

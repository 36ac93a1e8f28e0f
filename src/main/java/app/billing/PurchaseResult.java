/*
 * Wraps the event kind that a verification run returns.
 */
package app.billing;

public class PurchaseResult {
    
    public PurchaseType type;
    
    public PurchaseResult(PurchaseType state, Placeholder p) {
        super();
        this.type = state;
    }
}

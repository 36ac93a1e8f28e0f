/*
 * Result of a verification run; errorMessage stays null unless the run failed.
 */
package app.billing;

public class PurchaseOutcome {
    
    public PurchaseResult result;
    
    public String errorMessage;

    public PurchaseOutcome(PurchaseType state, Placeholder p) {
        
        super();
        this.result = new PurchaseResult(state, null);
        this.errorMessage = null;
    }
}

/*
 * Input for one verification run: the event kind, the environment and its own copy of the
 * purchases.
 */
package app.billing;

import java.util.HashSet;
import java.util.Set;

public class PurchaseBundle {
    
    public PurchaseType state;

    public IabEnvironment item;

    public Set skus;

    public PurchaseBundle(PurchaseType purchaseState, IabEnvironment item, Set purchases, Placeholder p) {
        super();
        this.state = purchaseState;
        this.item = item;
        // A null collection throws NullPointerException here.
        this.skus = new HashSet(purchases);
    }
}

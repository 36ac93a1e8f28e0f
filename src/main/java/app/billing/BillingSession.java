/*
 * Public holder for billing session data: context, connection and setup flags, activation store,
 * license XML reader and license state.
 */
package app.billing;

import android.content.Context;

import app.license.moas.ActivationStore;
import app.license.moas.LicenseXmlReader;

public class BillingSession {

    public Context context;

    public boolean connected;

    public boolean setupDone;

    public ActivationStore details;

    public LicenseXmlReader inventory;

    public LicenseState purchase;

    public BillingSession(StubListener p) {
        super();
    }
}

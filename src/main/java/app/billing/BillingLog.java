/*
 * Gives the environment's logger a short static name, which the purchase verification code uses.
 */
package app.billing;

import app.logging.Logger;

public class BillingLog {

    public static Logger LOG = IabEnvironment.logger;
}

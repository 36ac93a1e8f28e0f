/*
 * Tracks the licence status by combining billing events with the licence manager's reports. When
 * enabled, the constructor registers a billing broadcast receiver built with this validator;
 * billing actions arrive in onAction, which sets validated and, for some event ordinals, asks the
 * LicenseInfo manager to start validation. The manager reports back through onError, which turns
 * its state into a LicenseStatus and notifies listeners only when that status changes. Reading the
 * status through getLicenseState, isValid or isLicensed asks the manager to start validation
 * whenever the status is still UNCHECKED.
 */
package app.license.validation;

import app.billing.IabAction;
import app.billing.IabListener;

import app.license2.ErrorListener;
import app.license2.License;

import app.logging.LogManager;
import app.logging.Logger;

import com.android.billingclient.api.BillingResult;

import com.milerio.android.vending.billing.TIabBroadcastReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LicenseValidator implements ErrorListener, IabListener {
    public Logger log;
    public boolean enabled;
    public List listeners;
    public LicenseInfo manager;
    public LicenseStatus state;
    public LicenseStatus previousState;
    /**
     * Set by any billing action; until then an enabled validator's onError always yields
     * UNCHECKED.
     */
    public boolean validated;
    public static LicenseValidator instance;


    /**
     * Each of the up to three getLicenseState calls may start validation while the status is
     * UNCHECKED. VALIDATING, VALID and UNCHECKED count as valid; any other status, such as
     * MISSING, EXPIRED or ERROR, gives false.
     */
    public boolean isValid() {
        if (this.getLicenseState() != LicenseStatus.VALIDATING &&
                this.getLicenseState() != LicenseStatus.VALID &&
                this.getLicenseState() != LicenseStatus.UNCHECKED) {
            return false;
        }
        return true;
    }


    /**
     * The status starts UNCHECKED and previousState matches it, so the first onError that yields
     * another status notifies the listeners. When enabled is false, no receiver is registered and
     * billingResult is ignored.
     */
    public LicenseValidator(boolean enabled, LicenseInfo manager, BillingResult billingResult) {
        this.log = LogManager.getLogger("TLicenseValidator");
        this.state = LicenseStatus.UNCHECKED;
        this.previousState = this.state;
        this.validated = false;
        this.enabled = enabled;
        this.manager = manager;
        this.listeners = new ArrayList();
        if (enabled) {
            TIabBroadcastReceiver receiver = new TIabBroadcastReceiver(this.manager.getApplication(), this);
            this.log.logVerbose("TLicenseValidator TIabBroadcastReceiver registered");
            receiver.register();
            if (billingResult != null) {
                this.log.logNotice("TLicenseValidator - iabResult from Environment = " + billingResult.getDebugMessage());
                // a non-zero response code means the billing check failed
                if (billingResult.getResponseCode() != 0) {
                    // Goes through onAction with ERROR before logging, so validated becomes true
                    // here.
                    this.onMessage(billingResult.getDebugMessage());
                }
            }

        }
    }

    /**
     * Goes through onAction, so it sets validated. Whether it also starts a refresh depends on the
     * ordinal of ERROR in that switch.
     */
    @Override
    public void onMessage(String message) {
        this.onAction(IabAction.ERROR);
        this.log.logNotice("Error during License checks: " + message);
    }

    @Override
    public void onAction(IabAction event) {
        event.name();
        // Set for every event before the switch, so even an event that starts no validation makes
        // later onError calls map the manager state instead of reporting UNCHECKED.
        this.validated = true;
        // these events trigger a new validation
        switch (event.ordinal()) {
            // Ordinal 6 and ordinals above 7 match no case, so they only set validated.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
                this.log.logVerbose("Validation started after IabEvent received");
                this.manager.startValidation();
                break;
        }
    }

    @Override
    public void onError(License license, String message, Throwable cause) {
        LicenseStatus missing = LicenseStatus.MISSING;
        LicenseStatus expired = LicenseStatus.EXPIRED;
        LicenseStatus validating = LicenseStatus.VALIDATING;
        LicenseStatus valid = LicenseStatus.VALID;
        LicenseStatus unchecked = LicenseStatus.UNCHECKED;
        LicenseStatus errorState = LicenseStatus.ERROR;
        // Disabled: a non-null cause gives ERROR; otherwise the manager state is mapped and
        // unknown ordinals give UNCHECKED. Enabled and validated: cause is ignored and unknown
        // ordinals give ERROR. Enabled but not yet validated: always UNCHECKED.
        if (!this.enabled) {
            if (cause == null) {
                switch (this.manager.getState().ordinal()) {
                    case 0:
                        // The check is case-sensitive; a null message or one without "error" gives
                        // MISSING.
                        if (message != null && message.contains("error")) {
                            this.state = errorState;
                        } else {
                            this.state = missing;
                        }
                        break;
                    case 1:
                        this.state = validating;
                        break;
                    case 2:
                        this.state = valid;
                        break;
                    case 3:
                        this.state = expired;
                        break;
                    default:
                        this.state = unchecked;
                }
            } else {
                this.state = errorState;
            }
        } else if (this.validated) {
            switch (this.manager.getState().ordinal()) {
                case 0:
                    if (message != null && message.contains("error")) {
                        this.state = errorState;
                    } else {
                        this.state = missing;
                    }
                    break;
                case 1:
                    this.state = validating;
                    break;
                case 2:
                    this.state = valid;
                    break;
                case 3:
                    this.state = expired;
                    break;
                default:
                    this.state = errorState;
            }
        } else {
            this.state = unchecked;
        }
        this.log.logVerbose("ValidationState: " + this.state.name());
        // Reporting VALID twice in a row notifies listeners once.
        if (this.previousState != this.state) {
            Iterator iterator = this.listeners.iterator();
            while(iterator.hasNext()) {
                // Every element of the raw list is cast, so any other type throws
                // ClassCastException.
                LicenseCompletionListener listener = (LicenseCompletionListener)iterator.next();
                listener.onComplete();
            }
        }
        // Updated after notifying, so listeners are notified again only on the next change.
        this.previousState = this.state;
    }

    /**
     * While UNCHECKED, each call only asks the manager to start validation and still returns
     * UNCHECKED; the status changes only when onError runs later.
     */
    public final LicenseStatus getLicenseState() {
        if (this.state == LicenseStatus.UNCHECKED) {
            this.log.logVerbose("Validation started in getLicenseState (currently state: UNCHECKED license)");
            this.manager.startValidation();
        }
        return this.state;
    }

    /**
     * The licence is in force (state VALID).
     */
    public boolean isLicensed() {
        return this.getLicenseState() == LicenseStatus.VALID;
    }
}

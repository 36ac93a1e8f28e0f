// Stand-in for the Google Play Licensing Library (LVL, not served): the policy that decides access
// from the licensing server's responses.
package com.google.android.vending.licensing;

public interface Policy {

    enum LicenseResponse {
        LICENSED,
        NOT_LICENSED,
        RETRY
    }

    void processServerResponse(LicenseResponse response);

    boolean allowAccess();
}

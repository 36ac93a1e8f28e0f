// Stand-in for the Google Play Licensing Library (LVL, not served): the result of a licence check.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow();

    void dontAllow(Object reason);

    void applicationError(ApplicationErrorCode errorCode);
}

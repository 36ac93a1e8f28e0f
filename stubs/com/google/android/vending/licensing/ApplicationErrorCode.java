// Stand-in for the Google Play Licensing Library (LVL, not served): errors of the licence check itself.
package com.google.android.vending.licensing;

public enum ApplicationErrorCode {
    INVALID_PACKAGE_NAME,
    NON_MATCHING_UID,
    NOT_MARKET_MANAGED,
    CHECK_IN_PROGRESS,
    INVALID_PUBLIC_KEY,
    MISSING_PERMISSION
}

// Stand-in for the Google Play Licensing Library (LVL, not served): a policy that keeps the last
// server response and its validity time (obfuscated in SharedPreferences) and allows access only
// for a LICENSED response that is still valid. This host has no licensing server that could
// answer LICENSED, so access is never allowed here.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public static final String PREFS_FILE = "com.google.android.vending.licensing.ServerManagedPolicy";

    public final PreferenceObfuscator preferences;
    public long validityTimestamp;
    public LicenseResponse lastResponse;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
        preferences = new PreferenceObfuscator(context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE), obfuscator);
        lastResponse = LicenseResponse.valueOf(preferences.getString("lastResponse", LicenseResponse.RETRY.name()));
        validityTimestamp = parse(preferences.getString("validityTimestamp", "0"));
    }

    private static long parse(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setValidityTimestamp(String timestamp) {
        validityTimestamp = parse(timestamp);
        preferences.putString("validityTimestamp", String.valueOf(validityTimestamp));
    }

    @Override
    public void processServerResponse(LicenseResponse response) {
        lastResponse = response;
        preferences.putString("lastResponse", response.name());
        // a refusal ends the cached validity; a failed check (RETRY) keeps it
        if (response == LicenseResponse.NOT_LICENSED) {
            setValidityTimestamp("0");
        }
        preferences.commit();
    }

    @Override
    public boolean allowAccess() {
        return lastResponse == LicenseResponse.LICENSED && System.currentTimeMillis() <= validityTimestamp;
    }
}

// Stand-in for the Google Play Licensing Library (LVL, not served): hides the cached policy values.
package com.google.android.vending.licensing;

public interface Obfuscator {

    String obfuscate(String original, String key);

    /** Returns null when the value cannot be read back (changed or foreign). */
    String unobfuscate(String obfuscated, String key);
}

package app.nfc.tech;

import android.nfc.tech.TagTechnology;

/** wrapper for android NFC technology objects **/

public interface NfcTechnology extends TagTechnology {
    /**
     * Returns the fully qualified name of the wrapped Android technology class.
     */
    String getName();
}

package app.nfc.tech;

import android.nfc.tech.TagTechnology;

import java.io.IOException;

/** wrapper for android NFC technology objects **/

public interface NfcTechnology extends TagTechnology {
    /**
     * Returns the fully qualified name of the wrapped Android technology class.
     */
    String getName();

    /**
     * Hidden member of TagTechnology: closes and connects again.
     */
    default void reconnect() throws IOException {
        close();
        connect();
    }
}

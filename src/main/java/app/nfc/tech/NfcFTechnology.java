/*
 * Lets an NfcF connection be used through NfcTechnology; each interface method delegates to the
 * wrapped platform object.
 */
package app.nfc.tech;

import android.nfc.Tag;
import android.nfc.tech.NfcF;

import java.io.IOException;

/** android.nfc.tech.NfcF technology */

public class NfcFTechnology implements NfcTechnology {

    public final NfcF nfcF;

    // constructor

    public NfcFTechnology(NfcF nfcF) {

        this.nfcF = nfcF;
    }

    // public class name accessor
    public static String getClassName() {

        // getName returns this too, so instance and static lookups yield the same string as
        // Tag.getTechList() entries.
        return NfcF.class.getName();
    }

    // interface methods

    @Override // TagTechnology
    public void close() throws IOException {
        nfcF.close();
    }

    @Override // TagTechnology
    public Tag getTag() {
        return nfcF.getTag();
    }

    @Override // TagTechnology
    public boolean isConnected() {
        return nfcF.isConnected();
    }

    @Override // TagTechnology
    public void connect() throws IOException {
        // This may block while talking to the tag, so call it off the main thread.
        nfcF.connect();
    }

    @Override // NfcTechnology
    public String getName() {
        return getClassName();
    }
}

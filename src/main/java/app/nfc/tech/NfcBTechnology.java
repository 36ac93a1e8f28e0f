/*
 * Exposes the platform NfcB object through NfcTechnology; connection state, tag and lifecycle
 * calls pass straight through to it.
 */
package app.nfc.tech;

import android.nfc.Tag;
import android.nfc.tech.NfcB;

import java.io.IOException;

/** android.nfc.tech.NfcB technology */

public class NfcBTechnology implements NfcTechnology {

    public final NfcB nfcB;

    // constructor

    public NfcBTechnology(NfcB nfcB) {

        this.nfcB = nfcB;
    }

    // public class name accessor
    public static String getClassName() {

        // Fully qualified name, the same string form that Tag.getTechList() returns for this
        // technology.
        return NfcB.class.getName();
    }

    // interface methods

    @Override // TagTechnology
    public void close() throws IOException {
        // Closing releases the tag connection so another technology object may connect.
        nfcB.close();
    }

    @Override // TagTechnology
    public Tag getTag() {
        return nfcB.getTag();
    }

    @Override // TagTechnology
    public boolean isConnected() {
        return nfcB.isConnected();
    }

    @Override // TagTechnology
    public void connect() throws IOException {
        nfcB.connect();
    }

    @Override // NfcTechnology
    public String getName() {
        return getClassName();
    }
}

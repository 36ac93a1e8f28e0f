/*
 * Wraps the platform NfcA object behind NfcTechnology so it can be handled like the other tag
 * technologies; every call forwards directly.
 */
package app.nfc.tech;

import android.nfc.Tag;
import android.nfc.tech.NfcA;

import java.io.IOException;

public class NfcATechnology implements NfcTechnology {

    public final NfcA nfcA;

    /** NfcA constructor */

    public NfcATechnology(NfcA nfcA) {

        this.nfcA = nfcA;
    }

    /** public class name accessor */


    public static String getClassName() {

        // Static so code can compare a tag's tech list entries against this name before building
        // the wrapper.
        return NfcA.class.getName();
    }

    /** interface methods */

    @Override // TagTechnology
    public void close() throws IOException {
        nfcA.close();
    }

    @Override // TagTechnology
    public Tag getTag() {
        return nfcA.getTag();
    }

    @Override // TagTechnology
    public boolean isConnected() {
        return nfcA.isConnected();
    }

    @Override // TagTechnology
    public void connect() throws IOException {
        // This may block while talking to the tag; keep it off the main thread.
        nfcA.connect();
    }

    @Override // NfcTechnology
    public String getName() {
        return getClassName();
    }
}

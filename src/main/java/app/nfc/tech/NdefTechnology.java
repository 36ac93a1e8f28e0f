/*
 * Adapts the platform Ndef object to NfcTechnology; the TagTechnology calls forward to it, and
 * getName gives the fully qualified class name.
 */
package app.nfc.tech;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import java.io.IOException;

/** android.nfc.tech.Ndef technology */

public class NdefTechnology implements NfcTechnology {

    public final Ndef ndef;

    // constructor

    public NdefTechnology(Ndef ndef, Parcelable[] rawMsgs) {

        this.ndef = ndef;

        NdefMessage[] msgs;
        if (rawMsgs != null) {
            msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                msgs[i] = (NdefMessage) rawMsgs[i];
            }
        }
    }

    // public class name accessor
    public static String getClassName() {

        // Matches the name format of Tag.getTechList() entries, which lets callers pick this
        // wrapper by string.
        return Ndef.class.getName();
    }

    // interface methods

    @Override // TagTechnology
    public void close() throws IOException {
        ndef.close();
    }

    @Override // TagTechnology
    public Tag getTag() {
        return ndef.getTag();
    }

    @Override // TagTechnology
    public boolean isConnected() {
        return ndef.isConnected();
    }

    @Override // TagTechnology
    public void connect() throws IOException {
        // The platform lets only one technology of a tag be connected at a time, so close any
        // other first.
        ndef.connect();
    }

    @Override // NfcTechnology
    public String getName() {
        return getClassName();
    }
}

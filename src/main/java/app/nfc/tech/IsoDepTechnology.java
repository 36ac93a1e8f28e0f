/*
 * Adapts the platform IsoDep object to NfcTechnology; each TagTechnology call forwards to it
 * unchanged, and getName reports the fully qualified platform class name.
 */
package app.nfc.tech;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

/** android.nfc.tech.IsoDep technology */

public class IsoDepTechnology implements NfcTechnology {

    public final IsoDep isoDep;

    // constructor

    public IsoDepTechnology(IsoDep isoDep) {

        this.isoDep = isoDep;
    }

    // public class name accessor
    public static String getClassName() {

        // This is the same form as the entries of Tag.getTechList(), so a tag's list can be
        // matched through this static method without an instance.
        return IsoDep.class.getName();
    }

    // interface methods

    @Override // TagTechnology
    public void close() throws IOException {
        isoDep.close();
    }

    @Override // TagTechnology
    public Tag getTag() {
        return isoDep.getTag();
    }

    @Override // TagTechnology
    public boolean isConnected() {
        return isoDep.isConnected();
    }

    @Override // TagTechnology
    public void connect() throws IOException {
        isoDep.connect();
    }

    @Override // NfcTechnology
    public String getName() {
        return getClassName();
    }
}

/*
 * Parsed entry for a ${X...} or ${HEX...} command; toString returns the HexString's hex field.
 */
package app.keyinput;

import app.support.HexString;

public class HexEntry implements Entry {

    public HexString hex;

    public HexEntry(HexString hex) {
        this.hex = hex;
    }

    public String toString() {
        return this.hex.hex;
    }

}

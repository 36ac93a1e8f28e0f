/*
 * Wraps the platform NfcV object and adds request building and sending. buildCommand makes
 * read-block requests, and transceive sends any request, inserting the tag's ID when addressed is
 * set. Lifecycle calls forward to the platform object.
 */
package app.nfc.tech;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import java.io.IOException;

/** android.nfc.tech.NfcV technology */

public class NfcVTechnology implements NfcTechnology {

    public final NfcV nfcV;
    /**
     * When true, transceive turns each request into an addressed one that carries the tag ID.
     */
    public boolean addressed = false;


    // constructor

    public NfcVTechnology(NfcV nfcV) {

        this.nfcV = nfcV;
    }

    // public class name accessor
    public static String getClassName() {

        return NfcV.class.getName();
    }

    /** builds a read single block (0x20) or read multiple blocks (0x23) command */

    public byte[] buildCommand(int block, int nbBlock, boolean multipleBlocks, boolean optionFlag)
    {
        byte[] rc = null;
        // This is zero, so only optionFlag sets a bit in the flags byte.
        int flags = 0x03 & 0x00;
        if(multipleBlocks)
        {
            byte[] lastCmd = {0x00, 0x23, 0x00, 0x00};
            lastCmd[0] = (byte) flags;
            lastCmd[2] = (byte) block;
            // Example: block 5 and nbBlock 3 with optionFlag give 0x40, 0x23, 0x05, 0x02. Block
            // and count are cast to one byte, so only their low 8 bits are sent.
            lastCmd[3] = (byte) (nbBlock - 1); // number of blocks - 1
            rc = lastCmd;
        }
        else
        {
            byte[] lastCmd = {0x00, 0x20, 0x00};
            lastCmd[0] = (byte) flags;
            lastCmd[2] = (byte) block;
            rc = lastCmd;
        }
        if(optionFlag)
        {
            rc[0] |= 0x40;
        }
        return rc;
    }

    // interface methods

    @Override // TagTechnology
    public void close() throws IOException {
        nfcV.close();
    }

    @Override // TagTechnology
    public Tag getTag() {
        return nfcV.getTag();
    }

    @Override // TagTechnology
    public boolean isConnected() {
        return nfcV.isConnected();
    }

    @Override // TagTechnology
    public void connect() throws IOException {
        nfcV.connect();
    }

    @Override // NfcTechnology
    public String getName() {
        return getClassName();
    }

    /** send a command, adapt flags if appropriate */

    public byte[] transceive(byte[] command) throws IOException {
        byte[] result;

        if (addressed) {
            // insert the tag UID, adjust flag.
            byte[] idbytes = nfcV.getTag().getId();

            // Eight extra bytes hold the ID after the flags and command bytes. For example, a
            // 3-byte read becomes flags, 0x20, eight ID bytes, block, with flag 0x20 set on byte
            // 0. A command shorter than two bytes or an ID under eight bytes makes arraycopy
            // throw.
            byte[] addressedCommand = new byte[command.length + 8];
            System.arraycopy(command, 0, addressedCommand, 0, 2);
            System.arraycopy(idbytes, 0, addressedCommand, 2, 8);
            System.arraycopy(command, 2, addressedCommand, 10, command.length - 2);
            addressedCommand[0] |= 0x20;
            result = nfcV.transceive(addressedCommand);
        } else {
            result = nfcV.transceive(command);
        }

        return result;
    }
}

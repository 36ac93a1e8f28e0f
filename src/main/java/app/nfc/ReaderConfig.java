/*
 * Mutable settings for NfcReaderThread; the copy constructor copies every field so the thread can
 * work on snapshots.
 */
package app.nfc;

public class ReaderConfig
{
    public int sleepMillis;
    public boolean otherTagsEnabled;
    public boolean nfcVEnabled;

    /**
     * readData uses startBlock and blockCount as a byte offset and byte count; blockCount 0 turns
     * off data reading.
     */
    public int startBlock;
    public int blockCount;
    public boolean addressFlag;
    public boolean hasLengthByte;
    public boolean extendedAddress;

    public ReaderConfig()
    {
        sleepMillis = 250;
        otherTagsEnabled = true;
        nfcVEnabled = true;

        startBlock = 0;
        blockCount = 0;
        addressFlag = false;
        hasLengthByte = false;
        extendedAddress = false;
    }

    public ReaderConfig(ReaderConfig copy)
    {
        sleepMillis = copy.sleepMillis;
        otherTagsEnabled = copy.otherTagsEnabled;
        nfcVEnabled = copy.nfcVEnabled;

        startBlock = copy.startBlock;
        blockCount = copy.blockCount;
        addressFlag = copy.addressFlag;
        hasLengthByte = copy.hasLengthByte;
        extendedAddress = copy.extendedAddress;
    }
}

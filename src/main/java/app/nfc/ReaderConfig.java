package app.nfc;

/**
 * The reader thread only uses copies taken under its lock, so each step sees one consistent set.
 */
public class ReaderConfig
{
    public int sleepMillis;
    public boolean tagReadEnabled;
    public boolean techEnabled;

    public int startBlock;
    public int blockCount;
    public boolean option;
    public boolean hasLengthByte;
    public boolean extendedAddress;

    public ReaderConfig()
    {
        sleepMillis = 250;
        tagReadEnabled = true;
        techEnabled = true;

        startBlock = 0;
        // Zero means NfcV data is never read; only the connection is watched.
        blockCount = 0;
        option = false;
        hasLengthByte = false;
        extendedAddress = false;
    }

    public ReaderConfig(ReaderConfig copy)
    {
        sleepMillis = copy.sleepMillis;
        tagReadEnabled = copy.tagReadEnabled;
        techEnabled = copy.techEnabled;

        startBlock = copy.startBlock;
        blockCount = copy.blockCount;
        option = copy.option;
        hasLengthByte = copy.hasLengthByte;
        extendedAddress = copy.extendedAddress;
    }
}

package app.nfc;

public enum ReaderState {

    /**
     * The reader loop does nothing here until setTagObject picks CONNECT.
     */
    IDLE,

    /** Reset & connect tech-object. */
    CONNECT,

    /** Read data from tag. */
    READ,

    /** Check whether connection still exists. */
    CHECK_CONNECTION}

/*
 * The status values a CommandState carries; reset sets COMMSTAT_INIT.
 */
package app.nfc;

public enum CommStatus {
    COMMSTAT_INIT, COMMSTAT_WRONG_TECH,
    COMMSTAT_TRANSCEIVING, COMMSTAT_OK,
    COMMSTAT_DATA_INVALID, COMMSTAT_FAILED;
}

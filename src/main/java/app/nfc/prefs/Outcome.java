/*
 * A two-valued result type: SUCCESS or FAILURE.
 */
package app.nfc.prefs;

public enum Outcome {

    SUCCESS, FAILURE;
}

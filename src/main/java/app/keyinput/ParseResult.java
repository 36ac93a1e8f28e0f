/*
 * Outcomes of a KeySimulator parse; only VALID_KEY marks fully parsed input.
 */
package app.keyinput;

public enum ParseResult {
    UNKNOWN_COMMAND, NO_COMMAND_END, NOT_A_NUMBER, INVALID_NUMBER, INVALID_HEX, INPUT_NULL_OR_EMPTY, INPUT_EQUALS_PREVIOUS, VALID_KEY
}

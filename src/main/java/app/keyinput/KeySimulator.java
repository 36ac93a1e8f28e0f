/*
 * Parses a key macro string into an ordered list of Entry objects: literal text between ${...}
 * commands becomes a TextEntry, and each command becomes a key, data, delay, hex, now or
 * select-all entry. The constructor does all the work and records the outcome in result. On a
 * parse error it returns at once, so entries keeps only what was parsed before the faulty command.
 * Command names are matched by prefix in a fixed order: a longer name must be tested before any
 * shorter name it starts with, and single-letter short forms come last.
 */
package app.keyinput;

import android.view.KeyEvent;

import app.logging.LogManager;
import app.logging.Logger;
import app.support.HexString;

import java.io.Serializable;
import java.util.ArrayList;

public class KeySimulator extends KeyCommand implements Serializable {
    /**
     * Outcome of the parse; every return path of the constructor sets it, and only VALID_KEY means
     * the whole input was parsed.
     */
    public ParseResult result;
    /**
     * Set only after a complete parse, so it stays null when parsing fails or the input is empty.
     */
    public String input = null;
    /**
     * Parsed pieces in input order; the list is cleared before parsing, so a failed parse can
     * leave it partly filled.
     */
    public ArrayList<Entry> entries = new ArrayList<Entry>();
    /**
     * Shared logger for parse problems; each rejected command is logged with the input from its ${
     * onward.
     */
    public static Logger log = LogManager.getLogger("ACME SimulateKeys");

    public KeySimulator(String input) {

        // Nothing more to parse
        if (input == null || input.length() == 0) {
            // Null and empty input both end with no entries and a null input field.
            this.entries.clear();
            this.input = null;
            this.result = ParseResult.INPUT_NULL_OR_EMPTY;
            return;

            // Equals to last input
        } else if (this.input != null && this.input.equals(input)) {
            this.result = ParseResult.INPUT_EQUALS_PREVIOUS;
            return;
        }

        this.entries.clear();
        // offset is where the next search starts; code holds either an Android key code or a
        // negative marker for commands that are not key codes.
        int offset = 0;
        int code = 0;
        // number keeps its value from one loop pass to the next; it is read only for KEY and WAIT,
        // which always set it first.
        int number = 0;
        while (offset < input.length()) {
            String command;
            // KEY and WAIT expect a number before the command end
            boolean withNumber = false;

            // Locate the next command opener at or after offset.
            int index = input.indexOf("${", offset);
            if (index < 0) {
                // No more entries
                this.entries.add(new TextEntry(input.substring(offset)));
                break;
            }

            // Something before a parameter ? Then add it! Either a parameter is
            // followed.
            if (index > offset) {
                // When a command starts right at offset, no empty TextEntry is added.
                this.entries.add(new TextEntry(input.substring(offset, index)));
            }

            // Continue searching from next position
            offset = index + 2;

            // Find the first command; negative numbers mark commands which are no key codes
            if (input.startsWith("BACKSPACE", offset)) {
                // BACKSPACE is tested before BACK because "BACKSPACE" also starts with "BACK"; in
                // the other order ${BACKSPACE} would be read as BACK with the text "SPACE"
                // ignored.
                code = KeyEvent.KEYCODE_DEL;
                command = "BACKSPACE";
            } else if (input.startsWith("BACK", offset)) {
                code = KeyEvent.KEYCODE_BACK;
                command = "BACK";
            } else if (input.startsWith("CONFIRM", offset)) {
                code = KeyEvent.KEYCODE_DPAD_CENTER;
                command = "CONFIRM";
            } else if (input.startsWith("DOWN", offset)) {
                code = KeyEvent.KEYCODE_DPAD_DOWN;
                command = "DOWN";
            } else if (input.startsWith("ENTER", offset)) {
                code = KeyEvent.KEYCODE_ENTER;
                command = "ENTER";
            } else if (input.startsWith("F12", offset)) {
                // F12, F11 and F10 are tested before F1; otherwise ${F12} would match F1 and the
                // trailing "2" would be dropped as ignored argument text.
                code = KeyEvent.KEYCODE_F12;
                command = "F12";
            } else if (input.startsWith("F11", offset)) {
                code = KeyEvent.KEYCODE_F11;
                command = "F11";
            } else if (input.startsWith("F10", offset)) {
                code = KeyEvent.KEYCODE_F10;
                command = "F10";
            } else if (input.startsWith("F9", offset)) {
                code = KeyEvent.KEYCODE_F9;
                command = "F9";
            } else if (input.startsWith("F8", offset)) {
                code = KeyEvent.KEYCODE_F8;
                command = "F8";
            } else if (input.startsWith("F7", offset)) {
                code = KeyEvent.KEYCODE_F7;
                command = "F7";
            } else if (input.startsWith("F6", offset)) {
                code = KeyEvent.KEYCODE_F6;
                command = "F6";
            } else if (input.startsWith("F5", offset)) {
                code = KeyEvent.KEYCODE_F5;
                command = "F5";
            } else if (input.startsWith("F4", offset)) {
                code = KeyEvent.KEYCODE_F4;
                command = "F4";
            } else if (input.startsWith("F3", offset)) {
                code = KeyEvent.KEYCODE_F3;
                command = "F3";
            } else if (input.startsWith("F2", offset)) {
                code = KeyEvent.KEYCODE_F2;
                command = "F2";
            } else if (input.startsWith("F1", offset)) {
                code = KeyEvent.KEYCODE_F1;
                command = "F1";
            } else if (input.startsWith("KEY", offset)) {
                // KEY is tested before its short form K; the number that follows becomes the key
                // code itself.
                code = -1000;
                withNumber = true;
                command = "KEY";
            } else if (input.startsWith("INPUT_UPPER", offset)) {
                // INPUT_UPPER is tested before INPUT, so its suffix is not left behind as ignored
                // argument text.
                code = -994;
                command = "INPUT_UPPER";
            } else if (input.startsWith("INPUT", offset)) {
                code = -999;
                command = "INPUT";
            } else if (input.startsWith("LEFT", offset)) {
                code = KeyEvent.KEYCODE_DPAD_LEFT;
                command = "LEFT";
            } else if (input.startsWith("NOW", offset)) {
                code = -998;
                command = "NOW";
            } else if (input.startsWith("RIGHT", offset)) {
                code = KeyEvent.KEYCODE_DPAD_RIGHT;
                command = "RIGHT";
            } else if (input.startsWith("SB", offset)) {
                // SB gives the same key code as BACK; it is tested before the short form S, which
                // would otherwise read it as SELECT.
                code = KeyEvent.KEYCODE_BACK;
                command = "SB";
            } else if (input.startsWith("SELECT", offset)) {
                code = -996;
                command = "SELECT";
            } else if (input.startsWith("TAB", offset)) {
                code = KeyEvent.KEYCODE_TAB;
                command = "TAB";
            } else if (input.startsWith("UP", offset)) {
                code = KeyEvent.KEYCODE_DPAD_UP;
                command = "UP";
            } else if (input.startsWith("USER_DATA_UPPER", offset)) {
                // USER_DATA_UPPER is tested before USER_DATA and shares the marker -994 with
                // INPUT_UPPER.
                code = -994;
                command = "USER_DATA_UPPER";
            } else if (input.startsWith("USER_DATA", offset)) {
                code = -999;
                command = "USER_DATA";
            } else if (input.startsWith("WAIT", offset)) {
                // WAIT takes a number, which is stored later as a DelayEntry in milliseconds.
                code = -997;
                withNumber = true;
                command = "WAIT";
            } else if (input.startsWith("HEX", offset)) {
                // HEX keeps its argument as hex text, which the switch below checks.
                code = -995;
                command = "HEX";
            } else if (input.startsWith("COPY", offset)) {
                code = KeyEvent.KEYCODE_COPY;
                command = "COPY";
            } else if (input.startsWith("PASTE", offset)) {
                code = KeyEvent.KEYCODE_PASTE;
                command = "PASTE";
            } else if (input.startsWith("VOLUME_DOWN", offset)) {
                code = KeyEvent.KEYCODE_VOLUME_DOWN;
                command = "VOLUME_DOWN";
            } else if (input.startsWith("VOLUME_MUTE", offset)) {
                code = KeyEvent.KEYCODE_VOLUME_MUTE;
                command = "VOLUME_MUTE";
            } else if (input.startsWith("VOLUME_UP", offset)) {
                code = KeyEvent.KEYCODE_VOLUME_UP;
                command = "VOLUME_UP";
            } else if (input.startsWith("B", offset)) {
                // Short forms follow; each is reached only when no full name above matched, e.g.
                // ${BX} is neither BACK nor BACKSPACE, so it becomes B with the text "X" ignored.
                code = KeyEvent.KEYCODE_DEL;
                command = "B";
            } else if (input.startsWith("C", offset)) {
                code = KeyEvent.KEYCODE_DPAD_CENTER;
                command = "C";
            } else if (input.startsWith("D", offset)) { // Attention, shared
                // with USER_DATA*
                code = KeyEvent.KEYCODE_DPAD_DOWN;
                command = "D";
            } else if (input.startsWith("E", offset)) {
                code = KeyEvent.KEYCODE_ENTER;
                command = "E";
            } else if (input.startsWith("I", offset)) { // Attention, shared with
                // INPUT*
                code = -999;
                command = "I";
            } else if (input.startsWith("K", offset)) {
                // K is the short form of KEY and likewise needs a number.
                code = -1000;
                withNumber = true;
                command = "K";
            } else if (input.startsWith("L", offset)) {
                code = KeyEvent.KEYCODE_DPAD_LEFT;
                command = "L";
            } else if (input.startsWith("N", offset)) {
                code = -998;
                command = "N";
            } else if (input.startsWith("R", offset)) {
                code = KeyEvent.KEYCODE_DPAD_RIGHT;
                command = "R";
            } else if (input.startsWith("S", offset)) {
                code = -996;
                command = "S";
            } else if (input.startsWith("T", offset)) {
                code = KeyEvent.KEYCODE_TAB;
                command = "T";
            } else if (input.startsWith("U", offset)) {
                code = KeyEvent.KEYCODE_DPAD_UP;
                command = "U";
            } else if (input.startsWith("W", offset)) {
                code = -997;
                withNumber = true;
                command = "W";
            } else if (input.startsWith("X", offset)) { // Hex
                // Both X and lower-case x select hex; no other short form accepts lower case.
                code = -995;
                command = "X";
            } else if (input.startsWith("x", offset)) { // Hex
                code = -995;
                command = "x";
            } else {
                // No name matched, e.g. ${Q}; the log shows the rest of the input from the ${
                // onward.
                log.logNotice("SimulateKey: Invalid parameter(1) " + input.substring(index));
                this.result = ParseResult.UNKNOWN_COMMAND;
                return;
            }


            // The end of the command
            int argStart = offset + command.length();
            // The first } after the name closes the command, and the text between them is the
            // argument, e.g. ${W500} gives "500".
            int end = input.indexOf('}', argStart);
            if (end < 0) {
                // A ${ with no later } stops parsing, e.g. "ab${E".
                log.logNotice("SimulateKey: Invalid parameter(2) " + input.substring(index));
                this.result = ParseResult.NO_COMMAND_END;
                return;
            }

            // Get the number (if available)
            if (withNumber) {
                // An empty argument such as ${W} is rejected before parseInt is reached.
                if (argStart == end) {
                    log.logNotice("SimulateKey: Invalid parameter(3) " + input.substring(index));
                    this.result = ParseResult.NOT_A_NUMBER;
                    return;
                } else {
                    try {
                        // Spaces or letters make parsing fail, so ${W 500} gives NOT_A_NUMBER.
                        number = Integer.parseInt(input.substring(argStart, end));
                        // Zero and negative values are refused: ${W0} and ${K-3} both give
                        // INVALID_NUMBER.
                        if (number <= 0) {
                            log.logNotice("SimulateKey: Invalid parameter(4) " + input.substring(index));
                            this.result = ParseResult.INVALID_NUMBER;
                            return;
                        }
                    } catch (NumberFormatException nfe) {
                        log.logNotice("SimulateKey: Invalid parameter(3) " + input.substring(index));
                        this.result = ParseResult.NOT_A_NUMBER;
                        return;
                    }
                }

            }

            // Found a command
            switch (code) {
                // Commands without a number ignore their argument, so ${ENTERxyz} adds only ENTER.
                // KEY uses its number as the key code with repeat 1, e.g. ${K66} gives
                // KeyEventEntry{66 1x}.
                case -1000: // KEY
                    this.entries.add(new KeyEventEntry(number, 1));
                    break;

                // The placeholder keeps the full command name, so ${USER_DATA} stays
                // "${USER_DATA}" in a DataEntry.
                case -999: // INPUT, USER_DATA
                    // The short name ${I} stands for ${INPUT}; any argument is dropped.
                    this.entries.add(new DataEntry(String.format("${%s}", command.equals("I") ? "INPUT" : command)));
                    break;

                case -998: // NOW
                    // NOW and SELECT carry no data; their entries are plain markers.
                    NowEntry nowentry = new NowEntry();
                    this.entries.add(nowentry);
                    break;

                case -997: // WAIT
                    // The parsed number becomes the delay, e.g. ${W500} adds DelayEntry{500 ms}.
                    this.entries.add(new DelayEntry(number));
                    break;

                case -996: // SELECT
                    SelectAllEntry selectall = new SelectAllEntry();
                    this.entries.add(selectall);
                    break;

                case -995: // HEX
                    // The whole argument is the hex text, e.g. "0a1b" from ${X0a1b}; the entry is
                    // added only if isValidHex accepts that text.
                    HexString hexstring = new HexString(input.substring(argStart, end));
                    if (HexString.isValidHex(input.substring(argStart, end))) {
                        HexEntry hexent = new HexEntry(hexstring);
                        this.entries.add(hexent);
                    } else {
                        log.logNotice("SimulateKey: Invalid parameter(5) " + input.substring(index));
                        this.result = ParseResult.INVALID_HEX;
                        return;
                    }

                    break;

                // Upper variants keep their own name, e.g. ${INPUT_UPPER} stays as written.
                case -994: // INPUT_UPPER, USER_DATA_UPPER
                    this.entries.add(new DataEntry(String.format("${%s}", command)));
                    break;

                default:
                    // All other codes are Android key codes pressed once, e.g. ${E} adds
                    // KEYCODE_ENTER.
                    this.entries.add(new KeyEventEntry(code, 1));
                    break;
            }

            // Continue search after this line
            offset = end + 1;
        }

        // Reached only when every command parsed; storing input here marks success.
        this.input = input;
        this.result = ParseResult.VALID_KEY;

    }

    @Override
    public String toString() {
        // Null unless parsing reached VALID_KEY.
        return input;
    }
}

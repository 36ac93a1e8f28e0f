/*
 * Parsed entry for a key press: an Android key code and a repeat count, which KeySimulator always
 * sets to 1.
 */
package app.keyinput;

public class KeyEventEntry implements Entry {
    public int keyCode;
    public int repeat;

    public KeyEventEntry(int keyCode, int repeat) {
        this.keyCode = keyCode;
        this.repeat = repeat;
    }

    public String toString() {
        return "KeyEventEntry{" + this.keyCode + " " + this.repeat + "x}";
    }
}

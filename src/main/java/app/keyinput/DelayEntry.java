/*
 * Parsed entry for a ${WAIT n} command, holding the pause length in milliseconds.
 */
package app.keyinput;

public class DelayEntry implements Entry {

    public long delayMs;

    public DelayEntry(long delayMs) {
        this.delayMs = delayMs;
    }

    public String toString() {
        return "DelayEntry{" + this.delayMs + " ms}";
    }
}

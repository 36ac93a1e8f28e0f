/*
 * Parsed entry with no data, added for ${SELECT} or ${S}.
 */
package app.keyinput;

public class SelectAllEntry implements Entry {
    public String toString() {
        return "SelectAllEntry";
    }
}

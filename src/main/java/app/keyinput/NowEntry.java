/*
 * Parsed entry with no data, added by KeySimulator for ${NOW} or ${N}.
 */
package app.keyinput;

public class NowEntry implements Entry {
    public String toString() {
        return "NowEntry";
    }
}

/*
 * Parsed entry holding a placeholder string such as ${INPUT}, built by KeySimulator.
 */
package app.keyinput;

public class DataEntry implements Entry {
    public String data;

    public DataEntry(String data) {
        this.data = data;
    }

    public String toString() {
        return "DataEntry{" + this.data + "}";
    }
}

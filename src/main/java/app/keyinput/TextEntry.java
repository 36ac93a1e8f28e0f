/*
 * Parsed entry for literal text found outside ${...} commands in KeySimulator input.
 */
package app.keyinput;

public class TextEntry implements Entry {

    public String text;

    public TextEntry(String text) {
        this.text = text;
    }

    public String toString() {
        return "TextEntry{" + this.text + "}";
    }

}

/*
 * Holder for one text shortcut: display name, text, and the standard and useKeystrokes flags; the
 * constructor takes name before text.
 */
package app.sendpolicy;

public class ShortcutEntry {
    public String text;
    public String name;
    public boolean standard;
    public boolean useKeystrokes;

    public ShortcutEntry(String name, String text, boolean standard, boolean useKeystrokes) {
        super();
        this.text = text;
        this.name = name;
        this.standard = standard;
        this.useKeystrokes = useKeystrokes;
    }
}

package app.sendpolicy;

public class ShortcutEntry {
    public String text;
    public String name;
    public boolean enabled;
    public boolean batch;

    /**
     * The constructor takes name before text.
     */
    public ShortcutEntry(String name, String text, boolean enabled, boolean batch) {
        super();
        this.text = text;
        this.name = name;
        this.enabled = enabled;
        this.batch = batch;
    }
}

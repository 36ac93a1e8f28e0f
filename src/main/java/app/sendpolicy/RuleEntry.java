package app.sendpolicy;

/**
 * One rule suggestion: the label shown in the list and the rule text inserted when it is chosen.
 */
public class RuleEntry {

    public final String label;

    public final String text;

    public RuleEntry(String label, String text) {
        this.label = label;
        this.text = text;
    }

    @Override
    public String toString() {
        return label;
    }
}

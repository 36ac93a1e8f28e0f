/*
 * One profile. key is matched against a package name, an empty key is shown as "== ALL ==", and
 * activationKey holds the parsed key sequence. Items are built directly or read from a
 * JsonArrayReader in exactly the field order that DataModifierList.save writes. compareTo places
 * empty keys last, and getId joins the key and the title.
 */
package app.datamodifier;

import androidx.annotation.NonNull;

import app.json.JsonArrayReader;
import app.keyinput.KeyboardMode;
import app.keyinput.KeySimulator;
import app.keyinput.ParseResult;
import app.support.StringUtils;

import java.io.Serializable;

public class DataModifierItem implements Comparable, Serializable {
    public KeySimulator activationKey = null;
    public boolean enabled;
    public String key = "";
    public boolean isDefault = false;
    public boolean sendOnMatch = false;
    public boolean trimLeading = false;
    public boolean trimTrailing = false;
    public String title;
    public KeyboardMode charSet = KeyboardMode.Alphabetic;
    public HintMode displayMode;
    public String source;

    public DataModifierItem(@NonNull String title, String key, boolean isDefault) {
        this.enabled = true;
        this.displayMode = HintMode.HintAndText;
        this.source = "BCSCAN";
        this.title = title;
        this.isDefault = isDefault;
        if (key == null) {
            key = "";
        }
        this.key = key;
    }

    /**
     * The reader must sit on an item's title. Negative stored ordinals clamp to 0, and an ordinal
     * past the enum's end throws ArrayIndexOutOfBoundsException. Before version 6 no enabled value
     * is read, so the reader is left on the next item.
     */
    public DataModifierItem(@NonNull JsonArrayReader reader, int version) {

        boolean isEnabled = true;
        this.title = reader.nextString();
        activate(reader.nextString());
        this.sendOnMatch = reader.nextBoolean();
        this.key = reader.nextString();
        this.isDefault = reader.nextBoolean();
        int charSetOrdinal = reader.nextInt();
        if (charSetOrdinal < 0) {
            charSetOrdinal = 0;
        }
        this.charSet = KeyboardMode.values()[charSetOrdinal];
        this.trimLeading = reader.nextBoolean();
        this.trimTrailing = reader.nextBoolean();
        int displayModeOrdinal = reader.nextInt();
        this.displayMode = HintMode.values()[displayModeOrdinal < 0 ? 0 : displayModeOrdinal];
        this.source = reader.nextString();
        // The enabled flag is only stored from version 6 on
        if (version < 6) {
            this.enabled = true;
        } else if (!reader.nextBoolean()) {
            isEnabled = false;
        }
        this.enabled = isEnabled;
    }

    /**
     * Replaces activationKey only when the input parses as VALID_KEY. Otherwise the previous key
     * stays and the method returns false.
     */
    public boolean activate(String input) {
        KeySimulator keySimulator = new KeySimulator(input);
        boolean valid = keySimulator.result == ParseResult.VALID_KEY;
        if (valid) {
            this.activationKey = keySimulator;
        }
        return valid;
    }

    /**
     * Compares "" with "b" to give 1, so empty keys sort after all others. "a" with "b" gives a
     * negative value, by ordinary string order.
     */
    public int compareTo(@NonNull Object obj) {
        DataModifierItem other = (DataModifierItem) obj;
        return this.key.length() == 0 ? (other.key.length() == 0 ? 0 : 1) : other.key.length() == 0 ? -1 : this.key.compareTo(other.key);
    }

    /**
     * For example, key "com.x" and title "Web" give "com.x#Web". findById matches items by this
     * id.
     */
    public String getId() {
        return this.key + "#" + this.title;
    }

    @NonNull
    public String toString() {
        return StringUtils.appendAndBuild(StringUtils.newBuilder("{").append(this.title).append(this.isDefault ? " [D]" : "").append(" - ").append(this.key.length() == 0 ? "== ALL ==" : StringUtils.newBuilder("").append(this.key).toString()).append(" | ").append(this.charSet.toString()).append(" | ").append(this.trimLeading).append(" | ").append(this.activationKey).append(" | ").append(this.trimTrailing).append(" | ").append(this.displayMode).append(" | "), this.source, "}");
    }
}

package app.datamodifier;

import androidx.annotation.NonNull;

import app.json.JsonArrayReader;
import app.keyinput.KeyboardMode;
import app.keyinput.KeySimulator;
import app.keyinput.ParseResult;
import app.support.StringUtils;

import java.io.Serializable;

/**
 * One profile, made of a key (a package name, or empty for all), a title and an activation key.
 * Its stored field order is fixed by DataModifierList.save.
 */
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

    public DataModifierItem(@NonNull String title, String keyHash, boolean isDefault) {
        HintMode hintMode = HintMode.HintAndText;
        this.enabled = true;
        this.displayMode = hintMode;
        this.source = "BCSCAN";
        this.title = title;
        this.isDefault = isDefault;
        // A null key becomes empty, which toString shows as "== ALL ==".
        if (keyHash == null) {
            keyHash = "";
        }
        this.key = keyHash;
    }

    /**
     * Reads fields in exactly the order save writes them, so changing either side breaks data
     * already stored.
     */
    public DataModifierItem(@NonNull JsonArrayReader jSONArrayReader, int version) {

        boolean z = true;
        this.title = jSONArrayReader.nextString();
        // An invalid activation string leaves activationKey null.
        activate(jSONArrayReader.nextString());
        this.sendOnMatch = jSONArrayReader.nextBoolean();
        this.key = jSONArrayReader.nextString();
        this.isDefault = jSONArrayReader.nextBoolean();
        int nextInt = jSONArrayReader.nextInt();
        // A negative ordinal falls back to the first constant. An index past the end throws
        // ArrayIndexOutOfBoundsException.
        if (nextInt < 0) {
            nextInt = 0;
        }
        this.charSet = KeyboardMode.values()[nextInt];
        this.trimLeading = jSONArrayReader.nextBoolean();
        this.trimTrailing = jSONArrayReader.nextBoolean();
        int nextInt2 = jSONArrayReader.nextInt();
        this.displayMode = HintMode.values()[nextInt2 < 0 ? 0 : nextInt2];
        this.source = jSONArrayReader.nextString();
        // The enabled flag is only stored from version 6 on
        if (version < 6) {
            this.enabled = true;
        } else if (!jSONArrayReader.nextBoolean()) {
            z = false;
        }
        this.enabled = z;
    }

    public boolean activate(String str) {
        KeySimulator keySimulator = new KeySimulator(str);
        boolean z = keySimulator.result == ParseResult.VALID_KEY;
        if (z) {
            this.activationKey = keySimulator;
        }
        return z;
    }

    public int compareTo(@NonNull Object obj) {
        DataModifierItem dataModifierItem = (DataModifierItem) obj;
        // Items with an empty key sort last. Others are ordered by key string.
        return this.key.length() == 0 ? (dataModifierItem.key.length() == 0 ? 0 : 1) : dataModifierItem.key.length() == 0 ? -1 : this.key.compareTo(dataModifierItem.key);
    }

    /**
     * For example, key "com.android.chrome" and title "Chrome" give "com.android.chrome#Chrome".
     */
    public String getId() {
        return this.key + "#" + this.title;
    }

    @NonNull
    public String toString() {
        return StringUtils.appendAndBuild(StringUtils.newBuilder("{").append(this.title).append(this.isDefault ? " [D]" : "").append(" - ").append(this.key.length() == 0 ? "== ALL ==" : StringUtils.newBuilder("").append(this.key).toString()).append(" | ").append(this.charSet.toString()).append(" | ").append(this.trimLeading).append(" | ").append(this.activationKey).append(" | ").append(this.trimTrailing).append(" | ").append(this.displayMode).append(" | "), this.source, "}");
    }
}

/*
 * Holds the editable state of one profile while it is edited, along with the owning
 * DataModifierList. Its defaults match a new DataModifierItem: Alphabetic character set,
 * HintAndText display, source "BCSCAN", no trimming, not sending on match.
 */
package app.datamodifier;

import app.keyinput.KeyboardMode;
import app.preference.BasePreferences;

public class DataModifierEditorSettings extends BasePreferences {
    public boolean hasDefault = false;
    public String summary = null;
    public String title = null;
    public KeyboardMode charSet = KeyboardMode.Alphabetic;
    public boolean sendOnMatch = false;
    public boolean trimLeading = false;
    public boolean trimTrailing = false;
    public HintMode displayMode;
    public String source;
    public String key = null;
    public DataModifierList list;

    public DataModifierEditorSettings(DataModifierList dataModifierList) {
        this.displayMode = HintMode.HintAndText;
        this.source = "BCSCAN";
        this.list = dataModifierList;
    }
}

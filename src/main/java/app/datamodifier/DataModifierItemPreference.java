/*
 * Non-persistent checkbox row for one item. It is keyed "DM:" plus the item's hash code, and it is
 * checked when the item is a default. A click stores the row as the owner's selection before
 * opening the editor, and DeleteItemListener later reads that selection.
 */
package app.datamodifier;

import android.content.Context;
import android.preference.CheckBoxPreference;

import com.milerio.android.barcodekbd.datamodifier.DataModifierListEditor;

public class DataModifierItemPreference extends CheckBoxPreference {
    public DataModifierItem item;
    public final DataModifierListEditor owner;

    public DataModifierItemPreference(DataModifierListEditor dataModifierListEditor, Context context, DataModifierItem dataModifierItem) {
        super(context);
        this.owner = dataModifierListEditor;
        String key = "DM:" + dataModifierItem.hashCode();
        this.item = dataModifierItem;
        // Stops Android from writing the checkbox to SharedPreferences; item data is saved only
        // through DataModifierList.save.
        setPersistent(false);
        setKey(key);
        setChecked(dataModifierItem.isDefault);
        refreshDisplay();
    }

    public void onClick() {
        this.owner.selected = this;
        DataModifierListEditor.openEditor(this.owner);
    }

    public void refreshDisplay() {
        setTitle(this.item.title);
        // With no activation key, the summary is left as it was rather than cleared.
        if (this.item.activationKey != null) {
            setSummary(this.item.activationKey.input);
        }
    }
}

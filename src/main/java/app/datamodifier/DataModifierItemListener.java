package app.datamodifier;

/**
 * Callbacks that DataModifierList calls on every listener, in list order, after each change.
 */
public interface DataModifierItemListener {
    void onItemAdded(DataModifierItem dataModifierItem);

    void onItemChanged(DataModifierItem dataModifierItem, boolean z);

    void onItemRemoved(DataModifierItem dataModifierItem);

    void onItemUpdated(DataModifierItem dataModifierItem);

    void onKeyRemoved(String str);
}

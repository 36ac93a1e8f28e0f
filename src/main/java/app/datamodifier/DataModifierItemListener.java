/*
 * Callbacks through which DataModifierList reports added and removed items, changed defaults, and
 * keys left without a default.
 */
package app.datamodifier;

public interface DataModifierItemListener {
    void onItemAdded(DataModifierItem dataModifierItem);

    void onItemChanged(DataModifierItem dataModifierItem, boolean begin);

    void onItemRemoved(DataModifierItem dataModifierItem);

    void onItemUpdated(DataModifierItem dataModifierItem);

    void onKeyRemoved(String key);
}

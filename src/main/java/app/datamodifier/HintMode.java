/*
 * Display modes for an item; save stores the ordinal, so reordering these constants changes what
 * saved data means.
 */
package app.datamodifier;

public enum  HintMode {
    HintAndText,
    Hint,
    Text
}

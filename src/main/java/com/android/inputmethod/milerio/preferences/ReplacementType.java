package com.android.inputmethod.milerio.preferences;

/**
 * What a key replacement does with its key: adds the scan to the key's long press, or turns the key into
 * the scan key.
 */
public enum ReplacementType {
  AddToContextMenu,
  Replace
}

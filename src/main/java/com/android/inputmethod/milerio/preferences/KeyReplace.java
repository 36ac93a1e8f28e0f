/*
 * Holds one scan-key replacement: a key string, a ReplacementType and two display labels. It
 * converts the key and type to and from a JSONObject with the fields "key" and "replacementType",
 * and the labels are left out of that JSON. Both constructors start the labels as two empty
 * strings, so toString shows "key - " until labels are set.
 */
package com.android.inputmethod.milerio.preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyReplace {
  private String m_sKey;
  private ReplacementType m_replacementType;
  private String[] m_asReplacementTypeLabels;
  
  public KeyReplace (String sKey, ReplacementType replacementType) {
    setKey (sKey);
    setReplacementType (replacementType);
    setReplacementTypeLabels (new String[] {"", ""});
  }
  
  /**
   * A missing field raises a JSONException, which is printed and leaves the fields after it null.
   * An unknown type name makes valueOf throw an IllegalArgumentException, which this constructor
   * does not catch.
   */
  public KeyReplace (JSONObject jsonObject) {
    setReplacementTypeLabels (new String[] {"", ""});
    try {
      setKey (jsonObject.getString("key"));
      setReplacementType (ReplacementType.valueOf(jsonObject.getString("replacementType")));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * The type is written with toString and read back with valueOf, so the two match only while
   * ReplacementType's toString returns the constant's name.
   */
  public JSONObject getJSONObject () {
    JSONObject result = new JSONObject();
    try {
      result.put("key", getKey());
      result.put("replacementType", getReplacementType().toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }
  
  public String getKey () {
    return m_sKey;
  }
  
  public ReplacementType getReplacementType () {
    return m_replacementType;
  }
  
  public String[] getReplacementTypeLabels () {
    return m_asReplacementTypeLabels;
  }
  
  public void setKey (String sValue) {
    m_sKey = sValue;
  }
  
  public void setReplacementType (ReplacementType replacementType) {
    m_replacementType = replacementType;
  }
  
  /**
   * The array is stored as given. toString reads indices 0 and 1, so it needs at least two
   * entries.
   */
  public void setReplacementTypeLabels (String[] asReplacementTypeLabels) {
    m_asReplacementTypeLabels = asReplacementTypeLabels;
  }
  
  @Override
  public String toString () {
    // Index 0 is used for AddToContextMenu and index 1 for every other type, including null; for
    // example key "F1" with labels {"Menu", "Key"} and AddToContextMenu gives "F1 - Menu".
    return getKey () + " - " + 
            (m_replacementType == ReplacementType.AddToContextMenu ? m_asReplacementTypeLabels[0] : m_asReplacementTypeLabels[1]);
  }
}

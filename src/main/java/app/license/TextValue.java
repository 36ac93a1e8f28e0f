/*
 * Pairs a string value with a charset name and writes both to a Parcel, charset first, in the
 * order the Parcel constructor reads them back.
 */
package app.license;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TextValue implements Parcelable {

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator CREATOR = new TextValueCreator();

  public TextValue(Parcel in) {
    charset = in.readString();
    value = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // An empty or null charset is written as UTF-8, so after a round trip the charset is never
    // empty, even if it was "" before.
    dest.writeString(TextUtils.isEmpty(charset) ? "UTF-8" : charset);
    dest.writeString(value);
  }

  /** Scan result value. */
  public String value;

  /** Scan result charset. */
  public String charset;

  /** Creates a new instance of {@link TextValue}. */
  public TextValue(String sValue2) {
    this.value = sValue2;
    this.charset = "UTF-8";
  }

  /** Creates a new instance of {@link TextValue}. */
  public TextValue(String sValue, String sCharSet) {
    this.value = sValue;
    // Unlike the other constructors, this one keeps sCharSet as given, including null.
    this.charset = sCharSet;
  }

  public TextValue() {
    this.value = null;
    this.charset = "UTF-8";
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("{ m_sValue: \"").append(value).append("\", ");
    sb.append("m_sCharSet: \"").append(charset).append("\" }");
    return sb.toString();
  }
}

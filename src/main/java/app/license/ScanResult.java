/*
 * Holds one scan's text data, optional extra text, format and image, and flattens them into a
 * Parcel so they can pass between Android components. writeToParcel and the Parcel constructor
 * must handle the same four fields in the same order: data, extra data, format as an int, then
 * image. CREATOR, a ScanResultCreator, routes unparcelling to that constructor.
 */
package app.license;

import android.os.Parcel;
import android.os.Parcelable;

/** Scan result with data, extra data, format and image. */
public class ScanResult implements Parcelable {

  public static final Parcelable.Creator CREATOR = new ScanResultCreator();

  @Override
  public int describeContents() {
    return 0;
  }

  @SuppressWarnings("unchecked")
  public ScanResult(Parcel in) {
    data = in.readParcelable(TextValue.class.getClassLoader());
    extraData = in.readParcelable(TextValue.class.getClassLoader());
    // The format travels as its enum ordinal, with -1 for null. For example, ordinal 2 maps back
    // to the third ScanFormat constant, so writer and reader must share the same constant order.
    int tmpEScanResultFormat = in.readInt();
    format =
        tmpEScanResultFormat == -1 ? null : ScanFormat.class.getEnumConstants()[tmpEScanResultFormat];
    image = in.readParcelable(ScanImage.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(data, flags);
    dest.writeParcelable(extraData, flags);
    if ((format == null)) {
      dest.writeInt(-1);
    } else {
      dest.writeInt(format.ordinal());
    }
    dest.writeParcelable(image, flags);
  }

  /** Scan data. */
  public TextValue data;

  /** Scan extra data. */
  public TextValue extraData;

  /** Scan result format. */
  public ScanFormat format;

  /** Scanned image. */
  public ScanImage image;

  /** Creates a new instance of {@link ScanResult}. */
  public ScanResult(TextValue scanResultData2, ScanFormat eScanResultFormat2) {
    this.data = scanResultData2;
    // Both constructors leave extraData null; it can only be set afterwards through the public
    // field.
    this.extraData = null;
    this.format = eScanResultFormat2;
    this.image = null;
  }

  /** Creates a new instance of {@link ScanResult}. */
  public ScanResult(
      TextValue scanResultData2, ScanFormat eScanResultFormat2, ScanImage scanResultImage2) {
    this.data = scanResultData2;
    this.extraData = null;
    this.format = eScanResultFormat2;
    this.image = scanResultImage2;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("{ m_scanResultData: \"").append(data).append("\", ");
    sb.append("m_scanResultExtraData: \"").append(extraData).append("\", ");
    sb.append("m_eScanResultFormat: \"").append(format).append("\", ");
    sb.append("m_scanResultImage: \"").append(image).append("\", ");
    return sb.append("}").toString();
  }
}

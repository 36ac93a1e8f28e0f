package app.scan.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * String based scan data.
 */
public class TextScanData extends BaseScanData {
  /**
   * Creator required for class implementing the parcelable interface.
   */
  public static final Parcelable.Creator CREATOR = new BaseScanDataCreator();

  /**
   * @param dataString
   *          the data string
   * @param rawData
   *          possible raw data
   */
  public TextScanData(String dataString, byte[] rawData) {
    // A null or empty string and null or empty raw data leave the matching bundle keys unset.
    super(dataString, rawData);
  }

  /**
   * Constructor creating a data object from a parcel source.
   *
   * @param in
   *          the source parcel
   */
  public TextScanData(Parcel in) {
    super(in);
  }
}

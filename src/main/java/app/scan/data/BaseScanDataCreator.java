/*
 * Rebuilds TextScanData from a parcel through its parcel constructor, which reads back the single
 * bundle written by writeToParcel.
 */
package app.scan.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for {@link TextScanData}.
 */
public final class BaseScanDataCreator implements Parcelable.Creator<TextScanData> {
  @Override
  public TextScanData createFromParcel(Parcel in) {
    return new TextScanData(in);
  }

  @Override
  public TextScanData[] newArray(int size) {
    return new TextScanData[size];
  }
}

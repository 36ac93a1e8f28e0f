/*
 * Rebuilds UserScanData from a parcel; its parcel constructor restores the whole bundle, including
 * any user-data entries, written by writeToParcel.
 */
package app.scan.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for {@link UserScanData}.
 */
public final class UserScanDataCreator implements Parcelable.Creator<UserScanData> {
  @Override
  public UserScanData createFromParcel(Parcel in) {
    return new UserScanData(in);
  }

  @Override
  public UserScanData[] newArray(int size) {
    return new UserScanData[size];
  }
}

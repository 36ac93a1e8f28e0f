package app.license;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ScanResult objects from a Parcel through its Parcel constructor and allocates
 * ScanResult arrays.
 */
public final class ScanResultCreator implements Parcelable.Creator {

  @Override
  public Object createFromParcel(Parcel parcel) {
    return new ScanResult(parcel);
  }

  @Override
  public Object[] newArray(int size) {
    return new ScanResult[size];
  }
}

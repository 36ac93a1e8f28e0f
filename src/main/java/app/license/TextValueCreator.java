package app.license;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds TextValue objects from a Parcel through its Parcel constructor and allocates TextValue
 * arrays.
 */
public final class TextValueCreator implements Parcelable.Creator {

  @Override
  public Object createFromParcel(Parcel parcel) {
    return new TextValue(parcel);
  }

  @Override
  public Object[] newArray(int size) {
    return new TextValue[size];
  }
}

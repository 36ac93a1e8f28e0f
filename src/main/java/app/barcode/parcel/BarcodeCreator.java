/*
 * Rebuilds a Barcode from a Parcel through its Parcel constructor; newArray gives a null-filled
 * Barcode array and throws on a negative size.
 */
package app.barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.barhopper.Barcode;

public class BarcodeCreator implements Parcelable.Creator {

  @Override
  public Object createFromParcel(Parcel in) {
    return new Barcode(in);
  }

  @Override
  public Object[] newArray(int size) {
    return new Barcode[size];
  }
}

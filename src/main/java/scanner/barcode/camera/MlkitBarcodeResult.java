package scanner.barcode.camera;

import android.os.Parcel;
import android.os.Parcelable;

import app.license.ScanImage;

import com.google.mlkit.vision.barcode.Barcode;

/**
 * One scanned barcode as it travels from the scanner screen back to the plug-in: raw value, ML Kit
 * format flag and the frame it was seen in.
 */
public class MlkitBarcodeResult implements Parcelable {

  public static final Parcelable.Creator<MlkitBarcodeResult> CREATOR =
      new Parcelable.Creator<MlkitBarcodeResult>() {
        @Override
        public MlkitBarcodeResult createFromParcel(Parcel in) {
          return new MlkitBarcodeResult(in);
        }

        @Override
        public MlkitBarcodeResult[] newArray(int size) {
          return new MlkitBarcodeResult[size];
        }
      };

  public final String rawValue;
  public final int formatId;
  public final ScanImage details;

  public MlkitBarcodeResult(Barcode barcode, ScanImage details) {
    this.rawValue = barcode.getRawValue();
    this.formatId = barcode.getFormat();
    this.details = details;
  }

  public MlkitBarcodeResult(Parcel in) {
    this.rawValue = in.readString();
    this.formatId = in.readInt();
    this.details = in.readParcelable(ScanImage.class.getClassLoader());
  }

  /** The raw value, so that a list of results shows the barcodes. */
  @Override
  public String toString() {
    return rawValue;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(rawValue);
    dest.writeInt(formatId);
    dest.writeParcelable(details, flags);
  }
}

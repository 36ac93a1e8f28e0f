package app.scan.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * User Scan Data.
 * 
 * The class provides access to the user data string and provides related
 * place holders very much like the {@link TextScanData} is providing the
 * default string.
 */
public class UserScanData extends BaseScanData {
  /**
   * Creator required for class implementing the parcelable interface.
   */
  public static final Parcelable.Creator CREATOR = new UserScanDataCreator();

  /**
   * @param userDataString
   *          the data string, stored as default string
   * @param rawData
   *          possible raw data
   */
  public UserScanData(String userDataString, byte[] rawData) {
    super(userDataString, rawData);
  }

  /**
   * Constructor expected by the parcel interface.
   *
   * @param in
   *          the source parcel
   */
  public UserScanData(Parcel in) {
    super(in);
  }

  /**
   * @return the user data string.
   */
  public String getUserDataString() {
    // This returns null when USER_DATA_STRING is absent from the bundle.
    return this.data.getString("USER_DATA_STRING");
  }

  /**
   * @see app.scan.data.BaseScanData#resolvePlaceholder(java.lang.String)
   */
  @Override
  public String resolvePlaceholder(String key) {
    // The user-data keys are checked first. Any other key goes to the base class, so ${INPUT} and
    // ${INPUT_UPPER} still resolve.
    switch (key) {
      case "${USER_DATA_UPPER}":
        Locale locale = Locale.getDefault();
        return getUserDataString() != null ? getUserDataString().toUpperCase(locale) : null;

      case "${USER_DATA}":
        return getUserDataString();

      default:
        return super.resolvePlaceholder(key);
    }
  }
}

package app.scan.data;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Locale;

import app.logging.LogManager;
import app.logging.Logger;

/**
 * Scan Data.
 */
public abstract class BaseScanData implements ScanData {

  /** Logger instance */
  public static Logger TAG = LogManager.getLogger("Example ScanData");

  /** The data bundle */
  public Bundle data;

  /**
   * Constructor expecting all fields
   *
   * @param defaultString
   *          the input string
   * @param rawData
   *          possible raw data
   */
  public BaseScanData(String defaultString, byte[] rawData) {
    // Every value lives in this one bundle, so writing it to a parcel is enough to save the whole
    // object.
    this.data = new Bundle();

    // With null, DEFAULT_STRING stays absent and getDefaultString returns null.
    if (defaultString != null) {
      setDefaultString(defaultString);
    }

    // This guard is required because setRawData reads rawData.length and would throw on null.
    if (rawData != null) {
      setRawData(rawData);
    }
  }

  /**
   * Constructor reading the data from a parcel.
   *
   * @param in
   *          the source parcel
   */
  public BaseScanData(Parcel in) {
    // This class's loader lets the bundle rebuild any classes stored in it; reading with a null
    // loader may fail for app classes.
    Class clazz = getClass();
    ClassLoader loader = clazz.getClassLoader();
    this.data = in.readBundle(loader);
  }

  /**
   * @see app.scan.data.ScanData#getCustomBundle()
   */
  @Override
  public Bundle getCustomBundle() {
    /** Containing custom parts */
    Bundle custom = this.data.getBundle("CUSTOM_FIELD");

    // The bundle is created on first use and stored in the data, so later puts are kept and
    // written to the parcel.
    if (custom == null) {
      custom = new Bundle();
      this.data.putBundle("CUSTOM_FIELD", custom);
    }

    return custom;
  }

  /**
   * @see app.scan.data.ScanData#getDefaultString()
   */
  @Override
  public String getDefaultString() {
    return this.data.getString("DEFAULT_STRING");
  }

  /**
   * Place custom values
   *
   * @param key
   *          custom value key
   * @param value
   *          custom value value
   */
  public void putCustomField(String key, Object value) {
    /** Containing custom parts */
    Bundle custom = getCustomBundle();

    // Null values are ignored. A byte array is stored unchanged and anything else as its
    // toString(); for example, Boolean true becomes "true".
    if (value != null) {
      if (value instanceof byte[]) {
        custom.putByteArray(key, (byte[]) value);
      } else {
        custom.putString(key, value.toString());
      }
    }
  }

  /**
   * Update the default string.
   *
   * @param defaultString
   *          the default string
   */
  public void setDefaultString(String defaultString) {
    // Null or "" removes the key, so the getter never returns an empty string.
    if ((defaultString == null) || (defaultString.isEmpty())) {
      this.data.remove("DEFAULT_STRING");
    } else {
      this.data.putString("DEFAULT_STRING", defaultString);
    }
  }

  /**
   * Put the raw data into the scandata top bundle
   *
   * @param rawData
   *          the data
   */
  public void setRawData(byte[] rawData) {
    // rawData must not be null. An empty array removes the key instead of storing zero bytes.
    if (rawData.length == 0) {
      this.data.remove("RAW_DATA");
    } else {
      this.data.putByteArray("RAW_DATA", rawData);
    }
  }

  /**
   * @see android.os.Parcelable#describeContents()
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Retrieve the replacement for the place holders ${INPUT} and
   * ${INPUT_UPPER}, based on the default string.
   * 
   * Extend this function to make further place holders available.
   */
  @Override
  public String resolvePlaceholder(String key) {
    // key must not be null, because a switch on a null String throws NullPointerException. Unknown
    // keys return null.
    switch (key) {
      case "${INPUT}":
        return getDefaultString();

      case "${INPUT_UPPER}":
        // Upper-casing follows the device locale, so the result can differ between locales.
        Locale locale = Locale.getDefault();
        return getDefaultString() != null ? getDefaultString().toUpperCase(locale)
            : null;

      default:
        return null;
    }
  }

  /**
   * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This must stay in step with the parcel constructor, which reads exactly one bundle.
    dest.writeBundle(this.data);
  }
}

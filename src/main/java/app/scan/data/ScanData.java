package app.scan.data;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Scan Data.
 */
public interface ScanData extends Parcelable {
  /**
   * @return the default string
   */
  public String getDefaultString();

  /**
   * @return the custom bundle of the data object.
   */
  public Bundle getCustomBundle();

  /**
   * @param key
   *          the key
   * @return the replacement for the place holder, or null.
   */
  public String resolvePlaceholder(String key);
}

/*
 * Focus modes stored as text; unparsable values fall back to Normal.
 */
package app.barcode.scanner;

public enum FocusMode
{
  Normal, Legacy, Compatibility
}

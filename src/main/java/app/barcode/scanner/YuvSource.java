/*
 * Adds nothing to its superclass; the constructor forwards all eight arguments unchanged.
 */
package app.barcode.scanner;

import c.b.f.j;

public class YuvSource extends j
{
  public YuvSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height, boolean reverseHorizontal)
  {
    super(yuvData, dataWidth, dataHeight, left, top, width, height, reverseHorizontal);
  }
}

package scanner.barcode.ui;

/**
 * A width and a height.
 */
public class FrameSize {

  /**
   * Mutable; values are stored as given, without range checks.
   */
  public int width;
  public int height;

  public FrameSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}

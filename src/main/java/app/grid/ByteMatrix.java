/*
 * Stores a byte grid row-major as bytes[y][x], so every accessor takes x then y but indexes the
 * row first. set keeps only the low eight bits of its int, and setFlag stores 1 or 0.
 */
package app.grid;

/** A class which wraps a 2D array of bytes. */
public final class ByteMatrix {
  public final byte[][] bytes;
  public final int width;
  public final int height;

  public ByteMatrix(int width, int height) {
    bytes = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  public byte get(int x, int y) {
    return bytes[y][x];
  }

  public void set(int x, int y, int value) {
    bytes[y][x] = (byte) value;
  }

  public void setFlag(int x, int y, boolean value) {
    bytes[y][x] = (byte) (value ? 1 : 0);
  }

  public String toString() {
    final StringBuilder result = new StringBuilder(2 * width * height + 2);
    for (int y = 0; y < height; ++y) {
      final byte[] bytesY = bytes[y];
      for (int x = 0; x < width; ++x) {
        switch (bytesY[x]) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          default:
            // Any value other than 0 or 1 prints as two spaces, so the columns stay aligned.
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }
}

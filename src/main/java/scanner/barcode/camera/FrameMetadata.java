package scanner.barcode.camera;

/**
 * Size, rotation (degrees) and camera facing of one preview frame.
 */
public class FrameMetadata {

  public final int width;
  public final int height;
  public final int rotation;
  public final int cameraFacing;

  public FrameMetadata(int width, int height, int rotation, int cameraFacing) {
    this.width = width;
    this.height = height;
    this.rotation = rotation;
    this.cameraFacing = cameraFacing;
  }
}

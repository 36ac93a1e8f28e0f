package scanner.barcode.camera;

import app.logging.LogManager;
import app.logging.Logger;

/**
 * Holds the logger of the frame to bitmap conversion.
 */
public class BitmapUtils {

  public static final Logger logger = LogManager.getLogger("mlks:BitmapUtils");
}

package scanner.barcode.camera;

/**
 * Told by the overlay when its select mode is set; the overlay hands the mode to the activity it
 * holds.
 */
public interface SelectionModeListener {
}

package app.nfc;

/**
 * Possible LED states.
 */
public enum LedState {
	/** LED is off. */
	OFF,
	/** LED is on. */
	ON,
	/**
	 * These follow OFF and ON; inserting states before them shifts their ordinal values.
	 */
	SUCCESS,
	FAILURE
}

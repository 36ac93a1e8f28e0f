package app.identity;

/**
 * The type of device identifier.
 */
public enum IdType {
    /**
     * Unknown identifier.
     */
    UNKNOWN,
    /**
     * Produced from IMEI.
     */
    HIMEI,
    /**
     * IMEI number.
     */
    IMEI,
    /**
     * Device serial number.
     */
    SERIAL
}

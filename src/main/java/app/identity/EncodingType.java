package app.identity;

/**
 * Encoding types supported.
 */
public enum EncodingType {
    /**
     * Identity value or not encoded (plain text).
     */
    NONE,

    /**
     * Base64 encoded.
     */
    BASE64,

    /**
     * SHA-256 encoded.
     */
    SHA256
}

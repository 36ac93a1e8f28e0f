package app.grid;

/**
 * Simple pair of two byte arrays. C analogy could be:
 * <p/>
 * <pre>
 * typedef struct {
 *   byte *a;
 *   byte *b;
 * } BytePair;
 * </pre>
 */
public final class BytePair {
    /**
     * @param a first byte array.
     * @param b second byte array.
     */
    public BytePair(byte[] a, byte[] b) {
        // Both arrays are kept as given, not copied, so callers and this pair share the same data.
        first = a;
        second = b;
    }

    public final byte[] first;

    public final byte[] second;
}

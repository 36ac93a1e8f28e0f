/*
 * Holds a window onto a byte buffer, plus an unrelated int array, described by an offset and a
 * length. Both constructors go through setData, which clamps the window to the buffer's end.
 * copyBytes returns exactly that window as a new array.
 */
package app.nfc;

public class ByteSlice {

    public byte[] bytes;
    public int[] ints;
    public int length;
    public int offset;

    public ByteSlice(int[] ints, byte[] bytes, int offset) {
        // The length defaults to everything from offset to the end of the buffer.
        setData(ints, bytes, offset, bytes.length - offset);
    }

    public ByteSlice(int[] ints, byte[] bytes, int offset, int length) {
        setData(ints, bytes, offset, length);
    }

    public byte[] copyBytes() {
        byte[] newBuffer = new byte[length];
        System.arraycopy(bytes, offset, newBuffer, 0, length);
        return newBuffer;
    }

    public final void setData(int[] ints, byte[] bytes, int offset, int length) {
        this.bytes = bytes;
        this.ints = ints;
        // Example: with a 10-byte buffer, offset 8 and length 5 become offset 8 and length 2, and
        // offset 12 becomes offset 10 and length 0.
        if (length + offset <= bytes.length) {
            this.offset = offset;
            this.length = length;
        } else {
            // Clamp the slice to the end of the buffer
            this.offset = Math.min(offset, bytes.length);
            this.length = (bytes.length - this.offset);
        }
    }
}

package app.nfc;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds response ByteSlices in items, with a count field that is not tied to items.size().
 */
public class ResponseBuffer {
    public int count = 0;
    public final List<ByteSlice> items = new ArrayList<>();
}

package ocr.scanner;

import java.util.Comparator;

/**
 * Orders recognized text blocks by the top edge of their bounding box.
 */
public class ResultTopOrder
        implements Comparator {

    @Override
    public int compare(Object left, Object right) {
        c.b.d.b.c.d_2 leftItem = (c.b.d.b.c.d_2) left;
        c.b.d.b.c.d_2 rightItem = (c.b.d.b.c.d_2) right;
        // A missing box sorts as top 0. Tops 120 and 40 give 80, so the left item goes after the
        // right one.
        return (leftItem.b != null ? leftItem.b.top : 0) - (rightItem.b != null ? rightItem.b.top : 0);
    }
}

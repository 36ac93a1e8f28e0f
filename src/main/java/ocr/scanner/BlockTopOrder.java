package ocr.scanner;

import java.util.Comparator;

/**
 * Orders recognized text lines by the top edge of their bounding box.
 */
public class BlockTopOrder
            implements Comparator {

    @Override
    public int compare(Object left, Object right) {
        c.b.d.b.c.b_2 leftBlock = (c.b.d.b.c.b_2) left;
        c.b.d.b.c.b_2 rightBlock = (c.b.d.b.c.b_2) right;
        // A missing box sorts as top 0. Tops 120 and 40 give 80, so the left block goes after the
        // right one.
        return (leftBlock.b != null ? leftBlock.b.top : 0) - (rightBlock.b != null ? rightBlock.b.top : 0);
    }
}

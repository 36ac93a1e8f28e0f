package ocr.scanner;

import com.google.mlkit.vision.text.Text;

import java.util.Comparator;

/**
 * Orders recognized text lines by the top edge of their bounding box.
 */
public class BlockTopOrder
            implements Comparator {

    @Override
    public int compare(Object left, Object right) {
        Text.Line leftLine = (Text.Line) left;
        Text.Line rightLine = (Text.Line) right;
        // A missing box sorts as top 0. Tops 120 and 40 give 80, so the left line goes after the
        // right one.
        return (leftLine.getBoundingBox() != null ? leftLine.getBoundingBox().top : 0) - (rightLine.getBoundingBox() != null ? rightLine.getBoundingBox().top : 0);
    }
}

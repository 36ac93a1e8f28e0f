package ocr.scanner;

import com.google.mlkit.vision.text.Text;

import java.util.Comparator;

/**
 * Orders recognized text blocks by the top edge of their bounding box.
 */
public class ResultTopOrder
        implements Comparator {

    @Override
    public int compare(Object left, Object right) {
        Text.TextBlock leftItem = (Text.TextBlock) left;
        Text.TextBlock rightItem = (Text.TextBlock) right;
        // A missing box sorts as top 0. Tops 120 and 40 give 80, so the left item goes after the
        // right one.
        return (leftItem.getBoundingBox() != null ? leftItem.getBoundingBox().top : 0) - (rightItem.getBoundingBox() != null ? rightItem.getBoundingBox().top : 0);
    }
}

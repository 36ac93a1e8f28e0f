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
        Text.Line leftBlock = (Text.Line) left;
        Text.Line rightBlock = (Text.Line) right;
        // A missing box sorts as top 0. Tops 120 and 40 give 80, so the left block goes after the
        // right one.
        return (leftBlock.getBoundingBox() != null ? leftBlock.getBoundingBox().top : 0) - (rightBlock.getBoundingBox() != null ? rightBlock.getBoundingBox().top : 0);
    }
}

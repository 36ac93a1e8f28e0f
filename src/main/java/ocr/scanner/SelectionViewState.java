package ocr.scanner;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the {@code SelectionView}.
 */
public class SelectionViewState {
    /**
     * Separator between lines.
     */
    public String lineSeparator = "\n";

    /**
     * LayoutReadyListener gives the view only a weak reference to this object. The view model's
     * reference is what keeps it alive.
     */
    public Rect lastBounds;

    public Rect bounds;

    public int rotation = 0;

    /**
     * {@link Bitmap} preview to draw.
     */
    public Bitmap preview = null;

    public float zoom = 1.0f;

    /**
     * Recognized text blocks.
     */
    public List textBlocks
            = new ArrayList<>();

    /**
     * Selected text elements.
     */
    public List selectedText =
            new ArrayList<>();

    /**
     * Clearing a selection empties only selectedText. Select-all rebuilds it from textBlocks.
     */
    public List matches =
            new ArrayList<>();
}

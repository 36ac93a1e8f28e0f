/*
 * Sorts three lines given with tops 90, 5 and 40 using BlockTopOrder, and two single-line blocks
 * using ResultTopOrder, and expects each list in ascending order of bounding-box top.
 */
package ocr.scanner;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.google.mlkit.vision.text.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopOrderTest {

    /**
     * Each line's box is 10 wide and 5 tall, starting at the given top, with no elements.
     */
    private static Text.Line line(String text, int top) {
        return new Text.Line(text, new Rect(0, top, 10, top + 5), new ArrayList<>(), "und", null, new ArrayList<>(), 0f, 1f);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void blocksAndLinesSortTopToBottom() {
        List<Text.Line> lines = new ArrayList<>(Arrays.asList(line("c", 90), line("a", 5), line("b", 40)));
        Collections.sort(lines, new BlockTopOrder());
        assertEquals("a", lines.get(0).getText());
        assertEquals("b", lines.get(1).getText());
        assertEquals("c", lines.get(2).getText());

        List<Text.TextBlock> blocks = new ArrayList<>();
        // Each block copies its line's text and box, so the blocks' tops are 300 and 20, given low
        // first.
        for (Text.Line line : new Text.Line[]{line("low", 300), line("high", 20)}) {
            blocks.add(new Text.TextBlock(line.getText(), line.getBoundingBox(), new ArrayList<>(), "und", null, Collections.singletonList(line)));
        }
        Collections.sort(blocks, new ResultTopOrder());
        assertEquals("high", blocks.get(0).getText());
        assertEquals("low", blocks.get(1).getText());
    }
}

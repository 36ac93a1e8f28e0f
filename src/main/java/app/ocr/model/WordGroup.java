/*
 * An element list that starts with, and keeps a reference to, its first recognized element.
 */
package app.ocr.model;

import com.google.mlkit.vision.text.Text;

import java.util.ArrayList;

public final class WordGroup extends ArrayList<Text.Element> {
    public final Text.Element word;

    public WordGroup(int capacity, Text.Element word) {
        super(capacity);
        this.word = word;
        add(word);
    }
}

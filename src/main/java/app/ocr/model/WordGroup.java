package app.ocr.model;

import c.b.d.b.c.a_2;

import java.util.ArrayList;

/**
 * A list holding exactly one element, which is also kept in word; capacity only sizes the list.
 */
public final class WordGroup extends ArrayList<a_2> {
    public final a_2 word;

    public WordGroup(int capacity, a_2 word) {
        super(capacity);
        this.word = word;
        add(word);
    }
}

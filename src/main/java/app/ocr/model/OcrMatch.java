/*
 * One regex match from OCR: its replacement text and the recognized words it covers.
 */
package app.ocr.model;

import java.util.List;

public class OcrMatch {
    public List words;
    public String text;

    public OcrMatch(List words, String text) {
        this.words = words;
        this.text = text;
    }
}

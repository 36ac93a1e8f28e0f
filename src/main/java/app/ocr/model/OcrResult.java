/*
 * Pairs every word selected by any match with the list of OcrMatch entries.
 */
package app.ocr.model;

import java.util.List;

public class OcrResult {
    public List words;
    public List matches;

    public OcrResult(List words, List matches) {
        this.words = words;
        this.matches = matches;
    }
}

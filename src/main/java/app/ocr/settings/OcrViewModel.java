/*
 * Holds the OCR screen's state across configuration changes: camera, torch and progress flags,
 * plus the select mode, pattern and replacement that OcrResultHandler reads.
 */
package app.ocr.settings;

import androidx.lifecycle.ViewModel;

import ocr.scanner.RegexMatchMode;
import ocr.scanner.SelectionViewState;

import java.util.Locale;
import java.util.regex.Pattern;

public class OcrViewModel extends ViewModel {
    public boolean paused = false;
    public SelectionViewState selectionViewState = null;

    public boolean scanFinished = false;
    public boolean orientationLocked = false;
    public int orientation = -1;
    public int lensFacing = 1;
    public boolean torchOn = false;

    public RegexMatchMode selectMode = RegexMatchMode.NONE;
    public Pattern pattern = null;
    public String replacement = "$0";

    @Override
    public String toString() {
        // Locale.US keeps the %d values in ASCII digits whatever the device locale.
        return String.format(Locale.US, "orientationLocked=%s, orientation=%d, lensFacing=%d, torch=%s, scanFinished=%s",
                orientationLocked, orientation, lensFacing, torchOn, scanFinished);
    }
}

/*
 * Turns the text ML Kit recognized in a captured picture into regex matches. It then either
 * finishes the scan with the first match or shows the matches for selection. On success it hides
 * the progress bar and, depending on the view model's select mode, matches the pattern against
 * each word alone or against all text joined in reading order. Each match is mapped back to the
 * words it covers.
 */
package app.ocr.result;

import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitocrscanner.view.SelectionView;

import app.license.AppUtils;
import ocr.scanner.BlockTopOrder;
import ocr.scanner.RegexMatchMode;
import ocr.scanner.ResultTopOrder;
import app.ocr.model.OcrMatch;
import app.ocr.model.OcrResult;
import app.ocr.model.WordGroup;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.text.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrResultHandler implements OnSuccessListener<Text> {
    public final ScanSession session;
    public final SelectionView selectionView;
    public OcrResultHandler(ScanSession session, SelectionView selectionView) {
        this.session = session;
        this.selectionView = selectionView;
    }

    @Override
    public void onSuccess(Text result) {
        this.session.progressBar.setVisibility(View.INVISIBLE);
        // With no text at all, the user is told, the selection is reset, and neither matching nor
        // the view update runs.
        if (result.getTextBlocks().size() == 0) {
            this.session.activity.showToast(R.string.mlkitocr_ocrscanneractivity_no_text_detected, Toast.LENGTH_LONG);
            this.session.activity.resetSelection();
            return;
        }
        OcrResult ocrResult;
        // Select mode ordinals 2 and 4 match each element on its own, 1 and 3 match the joined text; others yield no result
        switch (this.session.activity.viewModel.selectMode.ordinal()) {
            case 2:
            case 4: {
                List<Text.TextBlock> textBlocks = result.getTextBlocks();
                Pattern pattern = this.session.activity.viewModel.pattern;
                String replacement = this.session.activity.viewModel.replacement;
                LinkedList<Text.Element> selectedWords = new LinkedList<>();
                List<OcrMatch> matches = new ArrayList<>();
                for (Text.TextBlock block : textBlocks) {
                    for (Text.Line line : block.getLines())
                        for (Text.Element element : line.getElements()) {
                            // find() loops, so one element can yield several matches. Each match
                            // gets its own one-word group, while the element enters selectedWords
                            // only once.
                            Matcher matcher = pattern.matcher(element.getText());
                            while (matcher.find()) {
                                String match = AppUtils.replaceGroups(replacement, matcher);
                                if (!selectedWords.contains(element)) {
                                    selectedWords.add(element);
                                }
                                matches.add(new OcrMatch(new WordGroup(1, element), match));
                            }
                        }
                }
                ocrResult = new OcrResult(selectedWords, matches);
                break;
            }
            case 1:
            case 3: {
                StringBuilder textBuilder = new StringBuilder();
                // Records each appended piece's start offset and source element, with null for
                // space and separator pieces. For lines "AB CD" and "EF" with separator "\n", it
                // holds (0,AB) (2,null) (3,CD) (5,null) (6,EF) (8,null).
                List<Pair<Integer, Text.Element>> wordIndexMap = new ArrayList<>(50);
                // Only these copies are sorted, so result.getTextBlocks(), which later goes to selectionView,
                // keeps its order.
                List<Text.TextBlock> textBlocksSafe = new ArrayList<>(result.getTextBlocks());
                Collections.sort(textBlocksSafe, new ResultTopOrder());
                for (Text.TextBlock block : textBlocksSafe) {
                    List<Text.Line> linesSafe = new ArrayList<>(block.getLines());
                    Collections.sort(linesSafe, new BlockTopOrder());
                    for (Text.Line line : linesSafe) {
                        boolean addedElement = false;
                        for (Text.Element element : line.getElements()) {
                            if (addedElement) {
                                wordIndexMap.add(new Pair<>(textBuilder.length(), null));
                                textBuilder.append(" ");
                            }
                            wordIndexMap.add(new Pair<>(textBuilder.length(), element));
                            textBuilder.append(element.getText());
                            addedElement = true;
                        }
                        // A line with no elements adds nothing, not even a separator.
                        if (addedElement) {
                            wordIndexMap.add(new Pair<>(textBuilder.length(), null));
                            textBuilder.append(session.activity.viewModel.selectionViewState.lineSeparator);
                        }
                    }
                }
                // Drops the separator after the last line, giving "AB CD\nEF" in the example.
                // Math.max keeps the end at 0 when nothing was appended.
                String fullText = textBuilder.substring(0, Math.max(textBuilder.length() - session.activity.viewModel.selectionViewState.lineSeparator.length(), 0));
                LinkedList<Text.Element> selectedWords = new LinkedList<>();
                List<OcrMatch> matches = new ArrayList<>();
                Matcher matcher = session.activity.viewModel.pattern.matcher(fullText);
                int currentPosition = 0;
                while (matcher.find()) {
                    String match = AppUtils.replaceGroups(session.activity.viewModel.replacement, matcher);
                    // Skips pieces starting at or before the match start. For the match "CD\nE"
                    // (start 3, end 7), this stops at index 3, so startWord is 2. The next loop
                    // stops at index 5, so endWord is 4.
                    while (currentPosition < wordIndexMap.size() && wordIndexMap.get(currentPosition).first <= matcher.start()) {
                        ++currentPosition;
                    }
                    int startWord = currentPosition - 1;
                    while (currentPosition < wordIndexMap.size() && wordIndexMap.get(currentPosition).first < matcher.end()) {
                        currentPosition++;
                    }
                    // Stepping back leaves currentPosition on the last covered piece, so the next,
                    // later match resumes from there.
                    int endWord = --currentPosition;
                    List<Object> lineWords = new ArrayList<>();
                    // Null separator pieces in the range are skipped, so in the example lineWords
                    // is [CD, EF].
                    for (int i = startWord; i <= endWord; ++i) {
                        if (wordIndexMap.get(i).second != null) {
                            lineWords.add(wordIndexMap.get(i).second);
                        }
                        // An element covered by several matches appears only once in
                        // selectedWords.
                        if (!selectedWords.contains(wordIndexMap.get(i).second) && wordIndexMap.get(i).second != null) {
                            selectedWords.add(wordIndexMap.get(i).second);
                        }
                    }
                    matches.add(new OcrMatch(lineWords, match));
                }
                ocrResult = new OcrResult(selectedWords, matches);
                break;
            }
            default:
                ocrResult = null;
                break;
        }
        // In the two RETURN_ON_MATCH modes, the first match's text ends the activity and the
        // selection view is not filled.
        if (ocrResult != null && ocrResult.matches.size() >= 1) {
            RegexMatchMode selectMode = session.activity.viewModel.selectMode;
            if (selectMode == RegexMatchMode.RETURN_ON_MATCH_PER_ELEMENT || selectMode == RegexMatchMode.RETURN_ON_MATCH_GLOBAL) {
                session.activity.finishWithResult(((OcrMatch) ocrResult.matches.get(0)).text);
                return;
            }
        }
        // Without a matching mode, null lists go to the view. The view always gets the original,
        // unsorted blocks.
        List selectedWords = ocrResult != null ? ocrResult.words : null;
        List matchedWordGroups = ocrResult != null ? ocrResult.matches : null;
        selectionView.setTextBlocks(result.getTextBlocks(), selectedWords, matchedWordGroups);
    }
}

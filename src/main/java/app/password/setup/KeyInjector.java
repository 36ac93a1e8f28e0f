/*
 * Turns scan data and keystroke scripts into text or key input for the editor that the camera
 * keyboard is currently attached to. buildActions walks a KeySimulator's entries and builds a
 * KeyEventConverter holding an ordered list of inputs: text, key presses, delays, clipboard
 * actions and hex objects. dispatchActions then plays that list into the current InputConnection,
 * either as raw key events or as committed text, and clears the controller's pendingRequest.
 * scheduleScan stores incoming scan data and posts a ScanDataTask 100 ms later when another app's
 * editor is focused or autoscan is on. The cutPending flag lasts across dispatch runs; SELECT_ALL
 * resets it, and it decides how COPY behaves.
 */
package app.password.setup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.datamodifier.DataModifierItem;
import app.keyinput.ClipAction;
import app.keyinput.ClipboardInput;
import app.keyinput.DataEntry;
import app.keyinput.DelayEntry;
import app.keyinput.DelayInput;
import app.keyinput.Entry;
import app.keyinput.HexEntry;
import app.keyinput.KeyEventConverter;
import app.keyinput.KeyEventEntry;
import app.keyinput.KeyEventInput;
import app.keyinput.KeyInput;
import app.keyinput.KeySimulator;
import app.keyinput.NowEntry;
import app.keyinput.ObjectKeyInput;
import app.keyinput.SelectAllEntry;
import app.keyinput.StringKeyInput;
import app.keyinput.TextEntry;
import app.logging.LogManager;
import app.logging.Logger;
import app.scan.data.ScanData;

import com.android.inputmethod.latin.LatinIME;
import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.CameraKeyboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class KeyInjector {
    /**
     * One logger for all instances; its tag is the class's simple name after a fixed prefix.
     */
    public static Logger log = LogManager.getLogger("ACME " + KeyInjector.class.getSimpleName());
    /** Scan controller. */
    public ScanController scanner;
    /** Camera configuration. */
    public CameraConfiguration settings;
    /** Camera soft keypad view. */
    public CameraKeyboard keyboard;
    /**
     * When true, the next COPY puts the keyboard's selectedText on the clipboard directly instead
     * of asking the editor to copy. That COPY and any SELECT_ALL set it back to false.
     */
    public boolean cutPending = false;

    /** Keyboard map. */
    public  KeyCharacterMap keyMap;
    public DataModifierItem session;
    /**
     * scheduleScan sets this to true when it posts a ScanDataTask and to false in every other
     * case.
     */
    public boolean pending;
    /**
     * The last data passed to scheduleScan, including null.
     */
    public ScanData   scanData;

    /**
     * The scan controller is read from the keyboard here, so the keyboard's scanController should
     * already be set; dispatchActions writes to it later.
     */
    public KeyInjector(CameraKeyboard keyboard) {
        this.keyboard = keyboard;
        this.scanner = keyboard.scanController;
        this.settings = CameraConfiguration.getInstance();
        // toKeyEvents relies on this map to turn characters into key events.
        this.keyMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        this.session = null;
    }

    /**
     * Builds the ordered input list for one run of a KeySimulator script. Each entry type maps to
     * its own kind of input. The three entry types that produce text (data, now and text) all go
     * through textAction, so they handle useKeystrokes the same way. Entries that produce nothing,
     * such as non-positive delays and the volume keys, are left out of the list. Nothing is sent
     * here; dispatchActions does the sending.
     */
    public KeyEventConverter buildActions(KeySimulator simulator, ScanData scanData, boolean useKeystrokes) {
        int repeat;
        KeyEventInput keyEventInput;
        KeyEventConverter converter = new KeyEventConverter();
        for (int i = 0; i < simulator.entries.size(); ++i) {
            Entry e = simulator.entries.get(i);
            if (e instanceof DataEntry) {
                // Placeholders in the entry's data are filled from scanData, so scanData must be
                // non-null whenever the script contains data entries.
                String resolvedKeyEntry = scanData.resolvePlaceholder(((DataEntry) e).data);
                KeyEventConverter dataConverter = this.textAction(resolvedKeyEntry, useKeystrokes);
                converter.events.addAll(dataConverter.events);
                continue;
            }
            if (e instanceof DelayEntry) {
                long t = ((DelayEntry)e).delayMs;
                // A delay of 0 ms or less is dropped rather than queued as an empty sleep.
                if (t <= 0L) continue;
                DelayInput delayInput = new DelayInput(t);
                converter.events.add(delayInput);
                continue;
            }
            if (e instanceof KeyEventEntry) {
                KeyEventEntry keyEventEntry = (KeyEventEntry)e;
                int keyCode = keyEventEntry.keyCode;
                // The volume keys change the system stream volume right here, while the actions
                // are built, and queue no event.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // volume down
                    try {
                        // Any exception while lowering the volume is ignored, so the rest of the
                        // script is still built.
                        AudioManager am = (AudioManager)this.keyboard.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                        if (am != null) {
                            am.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        }
                    } catch (Exception ignored) {}
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    // volume up
                    AudioManager am = (AudioManager)this.keyboard.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    if (am != null) {
                        am.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_COPY) {
                    // copy
                    ClipboardInput clipboardInput = new ClipboardInput(ClipAction.COPY);
                    // Copy and paste are queued as clipboard inputs, not as key events.
                    // dispatchActions later turns them into editor context menu actions or direct
                    // clipboard access.
                    converter.events.add(clipboardInput);
                } else if (keyCode == KeyEvent.KEYCODE_PASTE) {
                    // paste
                    ClipboardInput clipboardInput = new ClipboardInput(ClipAction.PASTE);
                    converter.events.add(clipboardInput);
                } else {
                    // Each repetition adds a down and an up event, so a repeat of 3 gives
                    // 6 events. A repeat of 0 or less adds nothing.
                    repeat = keyEventEntry.repeat;
                    ArrayList<KeyInput> tempList = new ArrayList<KeyInput>();
                    for (int j = 0; j < repeat; ++j) {
                        // Each down/up pair gets its own KeyEventConverter as the owner of its two
                        // KeyEventInputs; only the inputs are kept, and they are appended to the
                        // main list in order once the loop is done.
                        KeyEventConverter tempConverter = new KeyEventConverter();
                        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                        keyEventInput = new KeyEventInput(tempConverter, keyEvent);
                        tempConverter.events.add(keyEventInput);
                        keyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
                        keyEventInput = new KeyEventInput(tempConverter, keyEvent);
                        tempConverter.events.add(keyEventInput);
                        tempList.addAll(tempConverter.events);
                    }
                    converter.events.addAll(tempList);
                }
                continue;
            }
            if (e instanceof NowEntry) {
                Date date = new Date();
                // Formats the current moment with the date format and the time format of the
                // keyboard's context, joined by a space, and then types it like any other text
                // entry.
                String dateText = DateFormat.getDateFormat(this.keyboard).format(date) + " " + DateFormat.getTimeFormat(this.keyboard).format(date);
                KeyEventConverter c = this.textAction(dateText, useKeystrokes);
                converter.events.addAll(c.events);
                continue;
            }
            if (e instanceof TextEntry) {
                KeyEventConverter c = this.textAction(((TextEntry)e).text, useKeystrokes);
                converter.events.addAll(c.events);
                continue;
            }
            if (e instanceof SelectAllEntry) {
                ClipboardInput clipboardInput = new ClipboardInput(ClipAction.SELECT_ALL);
                converter.events.add(clipboardInput);
                continue;
            }
            if (e instanceof HexEntry) {
                // Hex data is wrapped as an object input. dispatchActions later either sends its
                // key events or commits its decoded string.
                ObjectKeyInput objectInput = new ObjectKeyInput(converter, ((HexEntry)e).hex);
                converter.events.add(objectInput);
                continue;
            }
            // An entry of an unknown type is only logged, and the rest of the script is still
            // built.
            TApplication.logInfo("SimulateKeys.KeyEntry unsupported: " + e);
        }
        return converter;
    }

    /**
     * Marks the range 0 to Integer.MAX_VALUE as the composing region, replaces the composing text
     * with an empty string, and then finishes composing. It does nothing when there is no input
     * connection.
     */
    public void clearComposing() {
        InputConnection inputConnection = this.keyboard.getCurrentInputConnection();
        if (inputConnection != null) {
            inputConnection.setComposingRegion(0, Integer.MAX_VALUE);
            inputConnection.setComposingText("", 1);
            inputConnection.finishComposingText();
        }
    }

    /**
     * Wraps the text in a single StringKeyInput. Null text gives an empty converter, so callers
     * can append its events without checking.
     */
    public KeyEventConverter textAction(String text, boolean useKeystrokes) {
        KeyEventConverter converter = new KeyEventConverter();
        if (text != null) {
            StringKeyInput stringKeyInput = new StringKeyInput(converter, text, useKeystrokes);
            converter.events.add(stringKeyInput);
        }
        return converter;
    }

    /**
     * True when the current editor does not look like an empty placeholder and belongs to another
     * package than this input method's. A placeholder is one where all three hold at once: fieldId
     * is -1, imeOptions is 0 and initialSelStart is negative. For example, a field in another app
     * with fieldId 5 gives true, while any field in this app gives false. The editor info is
     * dereferenced directly, so an editor must be current when this is called.
     */
    public final boolean isExternalEditorActive() {
        EditorInfo editor = this.keyboard.getCurrentInputEditorInfo();
        return !(editor.fieldId == -1 && editor.imeOptions == 0 && editor.initialSelStart < 0) && !editor.packageName.equals( LatinIME.getInstance().getApplicationContext().getPackageName());
    }

    /**
     * Plays the inputs in order into the current input connection. It returns false if any tracked
     * step fails: a key send, a commit, a batch edit end, a context menu action or an interrupted
     * sleep. With no connection nothing is sent and the result is false. In keystroke mode text
     * goes out as key events; otherwise it is committed inside a batch edit. The controller's
     * pendingRequest is cleared at the end in every case.
     */
    public boolean dispatchActions(KeyEventConverter converter, boolean useKeystrokes) {
        boolean bFlush = true;
        InputConnection inputConnection = this.keyboard.getCurrentInputConnection();
        if (inputConnection != null) {
            boolean bWriten;
            for (KeyInput input : converter.events) {
                if (input instanceof StringKeyInput) {
                    if (useKeystrokes) {
                        // Keystroke mode sends each of the input's key events on its own and folds
                        // each result in here. The continue skips the shared result step at the
                        // end of the loop.
                        for (KeyEvent evt : input.getKeyEvents()) {
                            bWriten = inputConnection.sendKeyEvent(evt);
                            bFlush &= bWriten;
                        }
                        continue;
                    } else {
                        String text = ((StringKeyInput) input).input;
                        bWriten = inputConnection.beginBatchEdit();
                        bFlush &= inputConnection.commitText(text, 1) & bWriten;
                        bWriten = inputConnection.endBatchEdit();
                    }
                } else if (input instanceof KeyEventInput) {
                    KeyEventInput kInput = (KeyEventInput)input;
                    // Rebuilds the typed text from the events for the commit path, loading a
                    // virtual keyboard map for each event. For example, a down/up pair for
                    // KEYCODE_A yields "a", and a key with no character mapping returns 0 and adds
                    // nothing.
                    StringBuilder text = new StringBuilder();
                    for (KeyEvent evt : kInput.events) {
                        String keyChar;
                        try {
                            int unicodeChar = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).get(evt.getKeyCode(), 0);
                            if (unicodeChar != 0) {
                                keyChar = String.valueOf(Character.toChars(unicodeChar));
                            } else {
                                keyChar = "";
                            }
                        } catch (Throwable ex) {
                            // When the lookup fails, the stack trace is printed and the event is
                            // skipped, the same as an event with no character.
                            ex.printStackTrace();
                            keyChar = null;
                        }
                        if (TextUtils.isEmpty(keyChar)) {
                            continue;
                        }
                        // Only the up event adds a character, so each down/up pair adds it once
                        // instead of twice.
                        if (evt.getAction() != KeyEvent.ACTION_UP) {
                            continue;
                        }
                        text.append(keyChar);
                    }
                    String keyChars = text.toString();
                    // In keystroke mode the original events are sent, and the text rebuilt above
                    // is not used.
                    if (useKeystrokes) {
                        for (KeyEvent evt : input.getKeyEvents()) {
                            bWriten = inputConnection.sendKeyEvent(evt);
                            bFlush &= bWriten;
                        }
                        continue;
                    } else {
                        // The non-short-circuit & makes commitText run even when beginBatchEdit
                        // returns false.
                        bFlush &= inputConnection.beginBatchEdit() & inputConnection.commitText(keyChars, 1);
                        bWriten = inputConnection.endBatchEdit();
                    }
                } else if (input instanceof DelayInput) {
                    long delay = ((DelayInput)input).delayMs;
                    try {
                        // Sleeps on the calling thread, so the caller is held up for the whole
                        // delay. An interrupt counts as a failed step.
                        Thread.sleep(delay);
                        bWriten = true;
                    } catch (InterruptedException e) {
                        bWriten = false;
                    }
                } else if (input instanceof ClipboardInput) {
                    switch (((ClipboardInput) input).action) {
                        // Clipboard actions other than SELECT_ALL, COPY and PASTE are skipped and
                        // do not change the result.
                        default:
                            // invalid action for clipboard.
                            continue;

                        case SELECT_ALL:
                            // Selecting all ends any pending cut, so a following COPY goes through
                            // the editor's own copy action.
                            cutPending = false;
                            bWriten = inputConnection.performContextMenuAction(android.R.id.selectAll);
                            break;

                        case COPY:
                            // With a cut pending, the keyboard's selectedText is put on the
                            // clipboard under the label "BSK"; a null or empty selection copies
                            // nothing. The flag is cleared either way, and this step's result is
                            // not tracked.
                            if (cutPending) {
                                CharSequence selectedText = this.keyboard.selectedText;
                                if (selectedText != null && selectedText.length() > 0) {
                                    ClipboardManager clipboard = (ClipboardManager)this.keyboard.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    if (clipboard != null) {
                                        ClipData clip = ClipData.newPlainText("BSK", selectedText);
                                        clipboard.setPrimaryClip(clip);
                                    }
                                }
                                cutPending = false;
                                continue;
                            } else {
                                bWriten = inputConnection.performContextMenuAction(android.R.id.copy);
                            }
                            break;

                        case PASTE:
                            // In keystroke mode the text of the clip is typed as key events, and
                            // characters missing from the key map are written as escape sequences.
                            // Otherwise the editor's own paste action is used.
                            if (useKeystrokes) {
                                ClipboardManager clipboard = (ClipboardManager)this.keyboard.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                if (clipboard != null) {
                                    ClipData clip = clipboard.getPrimaryClip();
                                    if (clip != null) {
                                        // getItemAt(getItemCount() - 1) takes the last item of the
                                        // clip.
                                        ClipData.Item item = clip.getItemAt(clip.getItemCount() - 1);
                                        CharSequence clipText = item.getText();
                                        if (clipText != null) {
                                            List<KeyEvent> keyEvents = this.toKeyEvents(clipText.toString(), true);
                                            for (KeyEvent keyEvent : keyEvents) {
                                                bWriten = inputConnection.sendKeyEvent(keyEvent);
                                                bFlush &= bWriten;
                                            }
                                        }
                                    }
                                }
                                continue;
                            } else {
                                bWriten = inputConnection.performContextMenuAction(android.R.id.paste);
                            }
                            break;
                    }

                } else if (input instanceof ObjectKeyInput) {
                    if (useKeystrokes) {
                        for (KeyEvent evt : input.getKeyEvents()) {
                            bWriten = inputConnection.sendKeyEvent(evt);
                            bFlush &= bWriten;
                        }
                        continue;
                    } else {
                        // Commit mode sends the decoded string of the hex data.
                        String keyChars = ((ObjectKeyInput) input).input.decodeToString();
                        bWriten = inputConnection.beginBatchEdit();
                        bFlush &= inputConnection.commitText(keyChars, 1) & bWriten;
                        bWriten = inputConnection.endBatchEdit();
                    }
                } else {
                    // Inputs of any other type are skipped and do not change the result.
                    continue;
                }
                bFlush &= bWriten;

            }
        } else {
            bFlush = false;
        }
        // Cleared whether or not anything was sent.
        this.scanner.pendingRequest = false;
        return bFlush;
    }

    /**
     * Stores the data and clears pending first, so a call with null resets both fields. The
     * ScanDataTask is posted only when another app's editor is active or autoscan was requested.
     * It runs 100 ms later on a Handler bound to the calling thread's Looper, so the calling
     * thread must have a Looper.
     */
    public final void scheduleScan(ScanData data, boolean autoScan) {
        this.scanData = data;
        this.pending = false;
        if (data == null) {
            return;
        }
        if (this.isExternalEditorActive() || autoScan) {
            this.pending = true;
            Handler handler = new Handler();
            ScanDataTask task = new ScanDataTask(this, autoScan, data);
            handler.postDelayed(task, 100L);
        }
    }

    public final List<KeyEvent> toKeyEvents(String text , boolean bPlaceUnknownAsEscape) {
        ArrayList<KeyEvent> events = new ArrayList<KeyEvent>();
        if (text != null) {
            for (int i=0; i<text.length(); i++) {
                char c = text.charAt(i);
                // getEvents returns null when the map has no key sequence for the character.
                KeyEvent [] keyEvents = keyMap.getEvents(new char[] {c});
                if (keyEvents == null) {
                    if (!bPlaceUnknownAsEscape) {
                        continue;
                    }
                    String escaped;
                    if (c< 0x0100) {
                        escaped = String.format("\\x%02x", (int)c);
                    } else {
                        escaped = String.format("\\u%04x", (int)c);
                    }
                    // The escape text is converted with escaping turned off, so the recursion goes
                    // only one level deep, and any unmapped character in it is dropped.
                    events.addAll(this.toKeyEvents(escaped, false));
                    continue;
                }
                Collections.addAll(events,keyEvents);
            }
        }
        return events;
    }
}

package app.keyinput;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyEventConverter {
    public List<KeyInput> events = new ArrayList<>();

    /**
     * Convert a string to key events
     *
     * @param input         the characters to convert
     * @param escapeUnknown whether characters without key events are sent as escape sequence
     */
    public final List<KeyEvent> toKeyEvents(String input, boolean escapeUnknown) {
        List<KeyEvent> result = new ArrayList<KeyEvent>();

        if (input != null) {
            for (int i = 0; i < input.length(); i++) {
                char c = input.charAt(i);
                // Each character is mapped on its own. getEvents returns null when the virtual
                // keyboard cannot type it.
                KeyEvent[] keyEvents = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[]{c});
                if (keyEvents != null) {
                    Collections.addAll(result, keyEvents);
                } else {
                    // Use escape sequence ...
                    if (escapeUnknown) {
                        result.addAll(toKeyEvents(c < 0x0100 ? String.format("\\x%02x", (int) c) : String.format("\\u%04x", (int) c), false));
                    }

                    // ... or ignore this character
                }
            }
        }

        return result;
    }

}

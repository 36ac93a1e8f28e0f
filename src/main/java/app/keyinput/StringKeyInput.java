/*
 * A KeyInput holding raw text; getKeyEvents converts it afresh on each call through
 * KeyEventConverter, one character at a time, and null text yields an empty list.
 */
package app.keyinput;

import android.view.KeyEvent;

import java.util.List;

/**
 * Input from strings
 */
public class StringKeyInput extends KeyInput {

    public final KeyEventConverter keyEventConverter;
    public String         input;
    public boolean escapeUnknown;

    public StringKeyInput(KeyEventConverter keyEventConverter, String input, boolean escapeUnknown) {
        this.keyEventConverter = keyEventConverter;
        this.input             = input;
        this.escapeUnknown     = escapeUnknown;
    }

    @Override
    public List<KeyEvent> getKeyEvents() {
        return keyEventConverter.toKeyEvents(input, escapeUnknown);
    }
}

/*
 * A KeyInput built from a HexString: each getKeyEvents call decodes it to text and converts that
 * through KeyEventConverter without escaping, so characters the virtual keyboard map cannot type
 * are dropped.
 */
package app.keyinput;

import app.support.HexString;

import android.view.KeyEvent;

import java.util.List;

public class ObjectKeyInput extends KeyInput {

    public final KeyEventConverter keyEventConverter;
    public HexString input;

    public ObjectKeyInput(KeyEventConverter keyEventConverter, HexString input) {
        this.keyEventConverter = keyEventConverter;
        this.input = input;
    }

    @Override
    public List<KeyEvent> getKeyEvents() {
        return keyEventConverter.toKeyEvents(input.decodeToString(), false);
    }
}

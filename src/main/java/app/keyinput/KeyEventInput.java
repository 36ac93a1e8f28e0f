/*
 * A KeyInput wrapping a list that starts with the single KeyEvent given to the constructor;
 * getKeyEvents returns that same mutable list, so anything added to it shows up in later calls.
 */
package app.keyinput;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class KeyEventInput extends KeyInput {
    public List<KeyEvent> events;
    public final KeyEventConverter keyEventConverter;

    public KeyEventInput(KeyEventConverter keyEventConverter, KeyEvent keyEvent) {
        this.keyEventConverter = keyEventConverter;
        this.events = new ArrayList<>();
        this.events.add(keyEvent);
    }

    @Override
    public List<KeyEvent> getKeyEvents() {
        return this.events;
    }

}

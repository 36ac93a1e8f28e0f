/*
 * Abstract source of Android KeyEvents; each subclass supplies its own list.
 */
package app.keyinput;

import android.view.KeyEvent;

import java.util.List;

public abstract class KeyInput {
    public abstract List<KeyEvent> getKeyEvents();
}

package app.keyinput;

import java.util.List;

/**
 * One step of input; each subclass returns the key events that step produces.
 */
public abstract class KeyInput {
    public abstract List getKeyEvents();
}

/*
 * A KeyInput standing for a pause of delayMs; it produces no key events and returns a fresh empty
 * list.
 */
package app.keyinput;

import java.util.ArrayList;
import java.util.List;

public class DelayInput extends KeyInput {

    public long delayMs;

    public DelayInput(long delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    public List getKeyEvents() {
        return new ArrayList<>();
    }
}

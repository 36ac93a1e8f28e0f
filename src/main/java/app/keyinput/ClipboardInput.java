/*
 * A KeyInput that holds a ClipAction but produces no key events itself: getKeyEvents returns a new
 * empty list on each call.
 */
package app.keyinput;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class ClipboardInput extends KeyInput {

    public ClipAction action;

    public ClipboardInput(ClipAction action) {
        this.action = action;
    }

    @Override
    public List getKeyEvents() {

        List<KeyEvent> actionStroke = new ArrayList<KeyEvent>();
        return actionStroke;
    }

}

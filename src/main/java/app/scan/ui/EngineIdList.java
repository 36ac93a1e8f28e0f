package app.scan.ui;

import java.util.ArrayList;

/**
 * Simple list of known engine id's
 */
public final class EngineIdList extends ArrayList<String> {

    /**
     * Preloaded with exactly two ids, always in this order.
     */
    public EngineIdList() {
        super();
        add("mlkitscanner");
        add("zxing");
    }
}

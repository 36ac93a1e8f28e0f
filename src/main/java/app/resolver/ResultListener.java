/*
 * Receives the list of items that a query produced.
 */
package app.resolver;

import java.util.List;

public interface ResultListener {

    void onResult(List result);
}

/*
 * Contract for loading a named table with help from a Resolver, returning the result as a Tally.
 */
package app.db.lookup;

import android.content.Context;

public interface Loader {
    Tally load(
        Context context,
        String tableName,
        Resolver resolver
    );
}

/*
 * Contract that maps a context and table name to an int, through either resolve or getLimit.
 */
package app.db.lookup;

import android.content.Context;

public interface Resolver {
    int resolve(Context context, String tableName, boolean isLimit);

    int getLimit(Context context, String tableName);
}

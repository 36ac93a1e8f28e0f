/*
 * Implements Resolver with a limit fixed at construction, so getLimit returns the stored value for
 * any context or table.
 */
package app.db.lookup;

import android.content.Context;

/** Resolver that always reports the same fixed limit. */
public final class ConstantResolver implements Resolver{
    public final int value;

    public ConstantResolver(int value) {
        this.value = value;
    }

    @Override
    public int resolve(Context context, String tableName, boolean isLimit) {
        // Returns zero for every table, whether isLimit is true or false.
        return 0;
    }

    @Override
    public int getLimit(Context context, String tableName) {
        return value;
    }
}

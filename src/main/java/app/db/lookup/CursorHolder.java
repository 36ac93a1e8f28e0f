/*
 * Mutable holder for one Android Cursor, whose field stays null until a caller assigns it.
 */
package app.db.lookup;

import android.database.Cursor;

public final class CursorHolder {
    public Cursor cursor = null;
}

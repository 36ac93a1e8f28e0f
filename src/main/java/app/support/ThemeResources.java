/*
 * Holds a context's Resources together with one reusable TypedValue buffer.
 */
package app.support;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ThemeResources {

    public Resources resources;

    public TypedValue typedValue;

    /**
     * Create an instance to theme resource handling.
     */
    public ThemeResources (Context context) {
        this.resources = context.getResources();
        this.typedValue = new TypedValue();
    }

}

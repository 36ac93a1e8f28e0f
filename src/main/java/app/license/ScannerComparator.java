/*
 * Orders Scanner objects alphabetically by their label in the given context, for sorting scanner
 * lists.
 */
package app.license;

import android.content.Context;

import java.util.Comparator;

public final class ScannerComparator implements Comparator {
    public final Context context;

    public ScannerComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(Object _this, Object other) {
        Scanner scanner1 = (Scanner) _this;
        Scanner scanner2 = (Scanner) other;
        // Without a context no label can be read, so all scanners compare as equal.
        if (this.context == null) {
            return 0;
        }
        // String.compareTo compares UTF-16 code units, so uppercase labels sort before lowercase
        // ones.
        return scanner1.getLabel(this.context).compareTo(scanner2.getLabel(this.context));
    }
}

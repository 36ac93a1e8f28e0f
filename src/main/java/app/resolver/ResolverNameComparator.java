/*
 * Orders resolved activities by label, ignoring case, then by package name when the labels are
 * equal.
 */
package app.resolver;

import java.util.Comparator;

public class ResolverNameComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        // Elements of any other type cause a ClassCastException here.
        ResolvedActivity ra1 = (ResolvedActivity) lhs;
        ResolvedActivity ra2 = (ResolvedActivity) rhs;
        
        int result = ra1.getName().compareToIgnoreCase(ra2.getName());
        if(result == 0) {
            result = ra1.packageName.compareToIgnoreCase(ra2.packageName);
        }
        return(result);
    }

}

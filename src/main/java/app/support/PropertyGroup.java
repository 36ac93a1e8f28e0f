/*
 * Tree of named property sets, where each group holds Properties and child groups. toString
 * renders the whole tree as indented text through format. format writes a banner with the group
 * name, then the properties sorted by key, then each child one level deeper, then a closing rule.
 * clear empties the tree depth-first.
 */
package app.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class PropertyGroup {

    public String name;

    public Properties properties;

    public List children;


    public PropertyGroup() {
        // A null or empty name is printed as MAIN.
        this.name = null;
        this.properties = new Properties();
        this.children = new ArrayList();
    }

    public void clear() {
        this.properties.clear();
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((PropertyGroup) it.next()).clear();
        }
        this.children.clear();
    }

    public final int getChildCount() {
        return this.children.size();
    }

    public PropertyGroup getChild(int index) {
        if (index < 0 || index >= getChildCount()) {
            // An out-of-range index gives null instead of throwing.
            return null;
        }
        return (PropertyGroup) this.children.get(index);
    }

    public final String format(PropertyGroup group, int level) {
        StringBuilder data = new StringBuilder();
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < level; i++) {
            // Two spaces per level: a child of the root is indented by two, a grandchild by four.
            indent.append("  ");
        }
        String groupName = group.name;
        if (groupName == null || groupName.length() == 0) {
            groupName = "MAIN";
        }
        data.append(indent).append("----------------------------------------------").append("\n");
        data.append(indent).append(new StringBuilder().append("GROUP ").append(groupName).append("\n"));
        data.append(indent).append("----------------------------------------------").append("\n");
        Properties pgProperties = group.properties;
        // All keys must be Strings, or toArray throws ArrayStoreException.
        String[] keys = pgProperties.keySet().toArray(new String[0]);
        // Sorting makes the output independent of the hash order of Properties.
        Arrays.sort(keys);
        for (String key : keys) {
            // Each property prints as key = 'value'; and a non-String value appears through its
            // toString.
            data.append(indent).append(new StringBuilder().append("  ").append(key).append(" = '").append(pgProperties.get(key)).append("';" + "\n"));
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            data.append(format(group.getChild(i), level + 1));
        }
        data.append(indent).append("----------------------------------------------").append("\n");
        return data.toString();
    }

    public boolean isEmpty() {
        // A group with no properties but one empty child still counts as not empty.
        return getChildCount() == 0 && this.properties.isEmpty();
    }

    @Override
    public String toString() {
        return format(this, 0);
    }
}

/*
 * Answers whether a Tag lists a given technology class name, by scanning getTechList for an exact,
 * case-sensitive match and stopping at the first hit.
 */
package app.nfc;

import android.nfc.Tag;

public class TagWrapper {
    public final Tag tag;

    public TagWrapper(Tag tag) {
        this.tag = tag;
    }

    public boolean hasTech(String tech) {
        String[] techList = this.tag.getTechList();
        boolean found = false;
        int count = techList.length;
        for (int i = 0; i < count; ++i) {
            if (tech.equals(techList[i])) {
                found = true;
                break;
            }
        }
        return found;
    }
}

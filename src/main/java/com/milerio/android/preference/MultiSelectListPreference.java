/*
 * Keeps a multi-choice list preference as one escaped string. The constructor reads the labels and
 * values from the android entries and entryValues attributes. Opening the dialog checks items from
 * the persisted string, and each check is reported to a MultiChoiceListener given this preference.
 * On a positive close with changed set, the serialized set is persisted if the change listener
 * accepts it. Saved state carries selectedValues across recreation, and the restoring flag stops
 * onPrepareDialogBuilder from replacing them with the persisted value while the superclass
 * restores, which may show the dialog again.
 */
package com.milerio.android.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import app.preference.MultiChoiceListener;
import app.preference.MultiSelectSavedState;

import java.util.HashSet;
import java.util.Set;

/**
 * A list preference with several choices. The chosen values are kept as one string (see
 * {@link #serialize(Set)}).
 */
public class MultiSelectListPreference extends DialogPreference {

    /** Separates the values of a serialized set; a separator or escape inside a value is escaped. */
    private static final char SEPARATOR = ';';
    /**
     * Written before a separator or an escape that is part of a value, so that split points stay
     * unambiguous.
     */
    private static final char ESCAPE = '\\';

    /**
     * Labels shown in the dialog; entryValues holds the stored value at the same index. Both stay
     * null when the attribute is absent.
     */
    public CharSequence[] entries;
    public CharSequence[] entryValues;
    public Set<String> selectedValues = new HashSet<String>();
    /**
     * True when the selection differs from what is stored; only then does a positive close persist
     * anything.
     */
    public boolean changed;
    /**
     * Set only while super.onRestoreInstanceState runs.
     */
    private boolean restoring;

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Attribute resource ids are read from the android namespace; 0 means absent, and the
            // array then stays null.
            int entriesId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
            int valuesId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entryValues", 0);
            entries = entriesId != 0 ? context.getResources().getTextArray(entriesId) : null;
            entryValues = valuesId != 0 ? context.getResources().getTextArray(valuesId) : null;
        }
    }

    public MultiSelectListPreference(Context context) {
        this(context, null);
    }

    /** Joins the values with ';'; null for a null set. */
    public static String serialize(Set<String> values) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Values come out in the set's iteration order, so a set holding a;b and c gives either
        // a\;b;c or c;a\;b.
        for (String value : values) {
            if (!first) {
                sb.append(SEPARATOR);
            }
            first = false;
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                // The empty set gives "". A set holding only the empty string also gives "", so it
                // reads back as an empty set.
                if (c == SEPARATOR || c == ESCAPE) {
                    sb.append(ESCAPE);
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The set written by {@link #serialize(Set)}; empty for "" and null for null. */
    public static Set<String> deserialize(String serialized) {
        if (serialized == null) {
            return null;
        }
        Set<String> values = new HashSet<String>();
        if (serialized.isEmpty()) {
            return values;
        }
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < serialized.length(); i++) {
            char c = serialized.charAt(i);
            // An escape takes the next character literally. A lone escape at the very end falls
            // through and is kept as a plain backslash. For example, a\;b;c reads back as {a;b,
            // c}.
            if (c == ESCAPE && i + 1 < serialized.length()) {
                current.append(serialized.charAt(++i));
            } else if (c == SEPARATOR) {
                values.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // The text after the last separator is always added, so a; gives {a, ""}.
        values.add(current.toString());
        return values;
    }

    /** Same as {@link #deserialize(String)}. */
    public static Set<String> parseValues(String serialized) {
        return deserialize(serialized);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Outside a restore the selection is reloaded from storage and changed is cleared, which
        // drops an earlier edit that was never confirmed.
        if (!restoring) {
            Set<String> stored = deserialize(getPersistedString(null));
            selectedValues = stored != null ? stored : new HashSet<String>();
            changed = false;
        }
        // With no entryValues there are no checked items. The entries array is expected to line up
        // index by index with entryValues.
        boolean[] checked = new boolean[entryValues == null ? 0 : entryValues.length];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = selectedValues.contains(entryValues[i].toString());
        }
        builder.setMultiChoiceItems(entries, checked, new MultiChoiceListener(this));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Nothing is written on cancel or when unchanged, and callChangeListener can still veto
        // the new string.
        if (positiveResult && changed) {
            String value = serialize(selectedValues);
            if (callChangeListener(value)) {
                persistString(value);
            }
        }
        // Cleared on every close, so the next opening starts clean.
        changed = false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The saved state holds a reference to the current selection set.
        MultiSelectSavedState state = new MultiSelectSavedState(super.onSaveInstanceState());
        state.selectedValues = selectedValues;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof MultiSelectSavedState) {
            MultiSelectSavedState saved = (MultiSelectSavedState) state;
            selectedValues = saved.selectedValues;
            // Marks a restored selection as changed, so OK persists it even if no item is touched
            // afterwards.
            changed = true;
            restoring = true;
            // The finally block clears restoring even if the superclass throws; otherwise later
            // openings would keep a stale selection.
            try {
                super.onRestoreInstanceState(saved.getSuperState());
            } finally {
                restoring = false;
            }
        } else {
            // State saved by another class goes straight to the superclass.
            super.onRestoreInstanceState(state);
        }
    }
}

/*
 * Binds each ShortcutEntry to a row view in the shortcut list: a label, a standard checkbox, and
 * edit and delete buttons. Every bind attaches new listeners that carry the row's current
 * position, so recycled views never keep a listener for an earlier row. The listeners reach the
 * activity through this adapter's activity field.
 */
package app.scan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import app.sendpolicy.ShortcutEntry;

import com.milerio.android.barcodekbd.activity.TextShortcutListActivity;
import com.milerio.android.barcodekbd.demo.R;

import java.util.ArrayList;
import java.util.Objects;

public class TextShortcutAdapter extends ArrayAdapter {
    public LayoutInflater inflater;
    public final TextShortcutListActivity activity;

    public TextShortcutAdapter(final TextShortcutListActivity activity, Context context, int resource, ArrayList list) {
        super(context, resource, list);
        this.activity = activity;
        layoutResId = resource;
        items = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int layoutResId;
    /**
     * The same list handed to the ArrayAdapter superclass, read here to get each entry's standard
     * flag.
     */
    public ArrayList<ShortcutEntry> items;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        // convertView is a recycled row and is reused as it is; only a missing row is inflated,
        // with no parent.
        if (convertView == null) {
            view = inflater.inflate(layoutResId, null);
        } else {
            view = convertView;
        }
        Objects.requireNonNull(items.get(position));
        view.setOnClickListener(new UseShortcutClickListener(this, position));
        TextView itemTextView = (TextView) view.findViewById(R.id.text_shortcut_list_item_text);
        ShortcutEntry shortcutEntry = (ShortcutEntry) getItem(position);
        // The label uses the name, falls back to the raw text when the name is empty, and shows
        // "--" when there is no entry.
        if (shortcutEntry == null) {
            itemTextView.setText("--");
        } else if (shortcutEntry.name.isEmpty()) {
            itemTextView.setText(shortcutEntry.text);
        } else {
            itemTextView.setText(shortcutEntry.name);
        }
        CheckBox useCheckBox = (CheckBox) view.findViewById(R.id.text_shortcut_list_item_standard_text_checkbox);
        ShortcutEntry listEntry = items.get(position);
        useCheckBox.setChecked(listEntry.standard);
        useCheckBox.setOnClickListener(new ToggleStandardClickListener(this, position));
        ImageButton editButton = (ImageButton) view.findViewById(R.id.text_shortcut_list_item_edit);
        editButton.setOnClickListener(new TextShortcutEditClickListener(this, position));
        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.text_shortcut_list_item_delete);
        deleteButton.setOnClickListener(new TextShortcutDeleteClickListener(this, position));
        return view;
    }
}

/*
 * Supplies the rows of an application picker. Row 0 is a built-in "none" choice served by the
 * adapter itself, and the later rows map to the AppItem array taken from the AppList at
 * construction. getItem picks between the two, and getView fills the same row layout with icon,
 * name and package for either kind.
 */
package app.sendpolicy;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.barcodekbd.preference.EditAppPreference;

import app.datamodifier.AppItem;
import app.datamodifier.AppList;

/**
 * Implements AppItem so the adapter can stand in as the "none" entry, with its name and package
 * taken from string resources and no icon.
 */
public class ApplicationListAdapter extends BaseAdapter implements AppItem {
    public final EditAppPreference preference;
    /**
     * Captured from source.apps in the constructor; reassigning source later leaves the rows
     * unchanged unless this field is reassigned too.
     */
    public AppItem[] entries;
    public AppList source;

    public ApplicationListAdapter(EditAppPreference preference, AppList source) {
        super();
        this.preference = preference;
        this.source = source;
        this.entries = source.apps;
    }

    @Override
    public String getPackageName() {
        return preference.getContext().getString(R.string.commons_application_manager_none_package);
    }

    @Override
    public int getCount() {
        // The first row is the "none" entry represented by this adapter
        return entries.length + 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * Position 0 returns this adapter and position p returns entries[p - 1], so with three apps,
     * positions 1..3 map to indices 0..2.
     */
    @Override
    public Object getItem(int position) {
        return position == 0 ? this : entries[position - 1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getName() {
        return preference.getContext().getString(R.string.commons_application_manager_none_name);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItem item = (AppItem) getItem(position);
        View view;

        if (convertView == null) {
            // Inflating the row requires the preference context to be an Activity, since any other
            // Context fails this cast.
            view = ((Activity) preference.getContext()).getLayoutInflater().inflate(R.layout.send_data_policy_list_application_item, parent, false);
        } else {
            view = convertView;
        }

        ImageView icon = (ImageView) view.findViewById(R.id.send_data_policy_list_application_item_img);

        // Visibility is set on every path because converted views are reused and may still carry
        // the previous row's state.
        if (position == 0) {
            icon.setImageResource(R.drawable.ic_apps_black_24dp);
            icon.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = item.getIcon(preference.getContext());
            if (drawable != null) {
                icon.setImageDrawable(drawable);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }

        TextView name = (TextView) view.findViewById(R.id.send_data_policy_list_application_item_name);
        name.setText(item.getName());

        TextView pack = (TextView) view.findViewById(R.id.send_data_policy_list_application_item_package);
        pack.setText(item.getPackageName());

        return view;
    }

    @Override
    public Drawable getIcon(Context context) {
        return null;
    }
}

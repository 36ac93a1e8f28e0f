/*
 * Binds each PermissionItem to a row with its label, explanation and a checkbox whose click action
 * depends on the item's state. For granted items and items that may no longer be requested, a
 * click sends the user to the app settings; for the others, it requests that one permission. The
 * adapter also records the view last bound at each position.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.permission.AskPermissionsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the permission item list.
 */
public class PermissionListAdapter extends ArrayAdapter
{
	public final static int DEFAULT_VALUE = 0;
	
	public PermissionListAdapter(AskPermissionsActivity activity, Context context, int textViewResourceId, List objects)
	{
		super(context, textViewResourceId,objects);
		
		this.activity = activity;
		this.layoutResId = textViewResourceId;
		this.items = objects;
		this.views = new ArrayList();
		this.inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		
		if (convertView == null)
		{
			view = this.inflater.inflate(this.layoutResId, null);
		}
		else
		{
			view = convertView;
		}
		
		// Pads the list with nulls so set works at any position; for example, size 2 and position
		// 4 add three nulls, giving size 5.
		this.views.ensureCapacity(position + 1);
		while (this.views.size() < position + 1)
		{
			this.views.add(null); // Add nulls to make it bigger...
		}
		this.views.set(position, view);
				
		
		// Setup the description
		TextView description = (TextView) view.findViewById(R.id.commons_permissions_textView_details);
		description.setText(((PermissionItem) this.items.get(position)).permission.explanationResId);
		
		// Setup the caption
		TextView name = (TextView) view.findViewById(R.id.commons_permissions_textView_title);
		name.setText(((PermissionItem) this.items.get(position)).permission.labelResId);
		
		// setup the checkbox
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.commons_permissions_checkbox);
		// Recycled rows keep their old listener, so it is cleared before one of the three cases
		// sets a new one.
		checkbox.setOnClickListener(null);
		if (((PermissionItem) this.items.get(position)).grantResult == PackageManager.PERMISSION_GRANTED)
		{
			checkbox.setChecked(true);
			checkbox.setOnClickListener(RowOpenSettingsListener.INSTANCE);
		}
		else if (!((PermissionItem) this.items.get(position)).showAgain)
		{
			checkbox.setChecked(false);
			checkbox.setOnClickListener(AltRowOpenSettingsListener.INSTANCE);
		}
		else
		{
			checkbox.setChecked(false);
			// A new listener for each bind ties the click to this position even when the row view
			// is recycled.
			checkbox.setOnClickListener(new RequestRowClickListener(this,position));
		}
		
		description.requestLayout();
		name.requestLayout();
		
		return view;
	}
	
	public final AskPermissionsActivity activity;
	public ArrayList views;
	public List items;
	public LayoutInflater inflater;
	public int layoutResId;

}

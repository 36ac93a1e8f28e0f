package com.android.inputmethod.milerio.actionkey;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resolver.ActivityListModel;
import app.resolver.ResolvedActivity;

import com.android.inputmethod.latin.R;

/**
 * ComponentAdapter used for displaying the application list.
 */
public class ComponentAdapter extends BaseAdapter {

	/**
	 * View Holder helper class for optimized list adapters
	 */
	public static class ViewHolder {
		/**
		 * Caches the row's child views, so they are looked up only when a row is inflated.
		 */
		public ImageView ivLogo;
		public TextView tvAppName;
		public TextView tvPackageName;

		ViewHolder() {}
	}

	private final Context m_ctx;
	private ActivityListModel m_list;

	/**
	 * Initializes new component adapter
	 * @param context
	 */
	public ComponentAdapter(Context context) {
		m_ctx = context;
		m_list = null;
	}

	/**
	 * Initializes the list for optimized view creation.
	 * 
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View initList(View convertView, ViewGroup parent) {
		// Recycled views already carry their ViewHolder tag. Only new rows are inflated and
		// tagged, so convertView must come from this adapter.
		if (convertView == null) {
			convertView = LayoutInflater.from(m_ctx)
				.inflate(R.layout.list_item_choose_app, parent, false);

			// Create view holder as helper class (speed optimization)
			final ViewHolder holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.list_item_choose_app_ivLogo);
			holder.tvAppName = (TextView) convertView.findViewById(R.id.list_item_choose_app_tvAppName);
			holder.tvPackageName = (TextView) convertView.findViewById(R.id.list_item_choose_app_tvPackageName);

			// Store view holder as tag to current view
			convertView.setTag(holder);
		}

		return convertView;
	}

	/**
	 * Updates the current view with the values from the item. 
	 * 
	 * @param view View in list to update
	 * @param item Item that holds the new values
	 */
	private void updateControls(View view, ResolvedActivity item) {
		ViewHolder holder = (ViewHolder) view.getTag();

		holder.ivLogo.setImageDrawable(item.icon);
		holder.tvAppName.setText(item.getName());
		holder.tvPackageName.setText(item.packageName);
	}

	/**
	 * Applies another component list.
	 * 
	 * @param list
	 */
	public void applyComponentList(ActivityListModel list) {
		// The list is kept by reference. Changes made to it later show on the next read, and
		// notifyDataSetChanged redraws the rows.
		m_list = list;
		this.notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// No list yet counts as empty.
		int ret = 0;
		if (null != m_list) {
			synchronized (m_list) {
				ret = m_list.items.size();
			}
		}
		
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		ResolvedActivity ret = null;
		if (null != m_list) {
			synchronized (m_list) {
				if ((position >= 0) && (position < m_list.items.size())) {
					ret = (ResolvedActivity) m_list.items.get(position);
				}
			}
		}
			
		return ret;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when the list is re-sorted.
		return position;
	}

	/**
	 * Get index of item with the specified component name. 
	 * 
	 * @param component Component name
	 * @return Index of specified component or -1 if not found
	 */
	public int getPositionOfComponent(String component) {
		int ret = -1;

		if (null != m_list) {
			synchronized (m_list) {
				// The first matching key wins. TextUtils.equals treats two nulls as equal, so a
				// null component matches an item whose key is null.
				for (int i = 0; i < m_list.items.size(); i++) {
					final ResolvedActivity item = (ResolvedActivity) m_list.items.get(i);
					if (TextUtils.equals(item.getKey(), component)) {
						ret = i;
						break;
					}
				}
			}
		}
		
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Generate view
		View view = initList(convertView, parent);
		
		// Update controls from current list item
		final ResolvedActivity item = (ResolvedActivity) this.getItem(position);
		updateControls(view, item);
		
		return view;
	}
};

/*
 * Requests only the permission of one adapter row, with code 999900; the outcome arrives in the
 * activity's onRequestPermissionsResult.
 */
package app.permission;

import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * Asks for the given permission.
 */
public final class RequestRowClickListener implements View.OnClickListener
{
	public RequestRowClickListener(PermissionListAdapter adapter, int rowIndex)
	{
		m_adapter = adapter;
		m_rowIndex = rowIndex;
	}
	
	@Override
	public final void onClick(View v)
	{
		// The row index is looked up in the adapter's current items at click time.
		ActivityCompat.requestPermissions(m_adapter.activity, new String[]{((PermissionItem) m_adapter.items.get(m_rowIndex)).permission.permissionName}, 999900);		
	}
	
	public final PermissionListAdapter m_adapter;
	public final int m_rowIndex;
}

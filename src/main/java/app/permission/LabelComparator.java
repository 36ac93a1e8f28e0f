/*
 * Orders PermissionItem objects alphabetically by their label strings.
 */
package app.permission;

import android.content.Context;

import java.util.Comparator;

/**
 * Simple comparison of the permission labels
 */
public final class LabelComparator implements Comparator
{
	public LabelComparator(Context context)
	{
		m_context = context;
	}
	
	@Override
	public final int compare(Object lhs, Object rhs)
	{
		String labelLhs,labelRhs;
		
		// Labels are resolved through the context, so the order follows its locale; case is
		// ignored, so "Camera" and "camera" compare equal.
		labelLhs = m_context.getString(((PermissionItem)lhs).permission.labelResId);
		labelRhs = m_context.getString(((PermissionItem)rhs).permission.labelResId);
		
		return labelLhs.compareToIgnoreCase(labelRhs);
	}
	
	public final Context m_context;
}

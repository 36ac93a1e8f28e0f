/*
 * Tracks skipped checks; count starts at max so the first check opens the dialog.
 */
package app.permission;

public class RequestCounter
{
	public int count;
	public int max;
	
	public RequestCounter(int max)
	{
		this.max = max;
		this.count = max;
	}
}

/*
 * Defines the calls a page fragment makes to close, share state and switch pages.
 */
package com.android.inputmethod.milerio.actionkey;

public interface FragmentNavigationListener
{
	public void closeActivity();
	public ViewStateExternalAction getState();
	public void switchTo ( ExternalActionActivity.Page toPage );
}

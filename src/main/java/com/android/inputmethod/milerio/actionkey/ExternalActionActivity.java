/*
 * Runs a two-page flow in one container: the action chooser is shown first and the app chooser on
 * request, and both share one ViewStateExternalAction that they get through getState. onCreate
 * loads the state, from the keyboard configuration on a fresh start or from the saved bundle after
 * recreation, and then binds it to this activity as its context. onSaveInstanceState writes the
 * state back into the bundle. switchTo replaces the container's fragment and records the change on
 * the back stack.
 */
package com.android.inputmethod.milerio.actionkey;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import app.logging.LogManager;
import app.logging.Logger;

import com.android.inputmethod.latin.R;

public class ExternalActionActivity extends Activity
		implements
			ChooseActionFragment.OnFragmentInteractionListener,
			ChooseAppFragment.OnFragmentInteractionListener
{

	public static enum Page
	{
		CHOOSE_ACTION, CHOOSE_APP
	}

	public final static Logger logger = LogManager.getLogger ( "Examplesoft ExternalAction" );

	private ViewStateExternalAction m_state = null;

	private ChooseActionFragment m_fragChooseAction = null;

	private ChooseAppFragment m_fragChooseApp = null;

	/**
	 * Creates the fragment on first use and caches it, so repeated switchTo calls to the same page
	 * reuse one instance.
	 */
	private ChooseActionFragment getChooseActionFragment()
	{
		if (m_fragChooseAction == null)
			m_fragChooseAction = ChooseActionFragment.newInstance();
		return m_fragChooseAction;
	}

	private ChooseAppFragment getChooseAppFragment()
	{
		if (m_fragChooseApp == null)
			m_fragChooseApp = ChooseAppFragment.newInstance();
		return m_fragChooseApp;
	}

	/**
	 * A null bundle means a fresh start. init must run on either path, because the context and the
	 * component list are not part of the parcel.
	 */
	private void loadState ( Bundle savedState )
	{
		if (savedState == null)
			m_state = ViewStateExternalAction.loadStateFromConfiguration ( );
		else
			m_state = ViewStateExternalAction.loadState ( savedState );
		m_state.init ( this );
	}

	private void saveState ( Bundle toSaveState )
	{
		m_state.saveState ( toSaveState );
	}

	@Override
	public void closeActivity()
	{
		finish();
	}

	@Override
	public ViewStateExternalAction getState()
	{
		return m_state;
	}

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.activity_external_action );
		loadState ( savedInstanceState );
		// The first page is added only on a fresh start; after recreation the framework restores
		// the fragments it had, and adding again would stack a second copy.
		if (savedInstanceState == null)
		{
			FragmentTransaction fTrans = getFragmentManager().beginTransaction();
			fTrans.add ( R.id.activity_external_action, getChooseActionFragment() );
			fTrans.commit();
		}
	}

	@Override
	public void onSaveInstanceState ( Bundle outState )
	{
		saveState ( outState );
		super.onSaveInstanceState ( outState );
	}

	@Override
	public void switchTo ( Page toPage )
	{
		Fragment newFragment = null;

		switch (toPage)
		{
			case CHOOSE_ACTION:
				newFragment = getChooseActionFragment();
				break;

			case CHOOSE_APP:
				newFragment = getChooseAppFragment();
				break;
		}

		FragmentTransaction fTrans = getFragmentManager().beginTransaction();
		fTrans.replace ( R.id.activity_external_action, newFragment );
		// The back-stack entry makes Back undo this replace, returning to the previous page
		// instead of closing the activity.
		fTrans.addToBackStack ( null );
		fTrans.commit();
	}

}

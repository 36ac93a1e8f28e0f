/*
 * Relays swipe broadcasts sent through LocalBroadcastManager to a single Listener. create builds
 * the receiver and registers it at once, for one action name per ACTION value. onReceive turns the
 * intent's action back into the enum value and passes it on. unregister detaches it from the same
 * local manager.
 */
package com.android.inputmethod.milerio.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.license.AppUtils;

public class SwipeReceiver extends BroadcastReceiver
{

	/** The swipes over the keyboard; each is broadcast under AppUtils.enumToString of its value. */
	public enum ACTION { NONE, SWIPE_RIGHT, SWIPE_LEFT, SWIPE_DOWN, SWIPE_UP }

	public interface Listener
	{
		void onSwipeReceived ( ACTION action );
	}

	private Context m_ctx;
	private Listener m_listener;

	private SwipeReceiver ( Context ctx, Listener listener )
	{
		m_ctx = ctx;
		m_listener = listener;
	}

	public static SwipeReceiver create ( Context ctx, Listener listener )
	{
		SwipeReceiver receiver = new SwipeReceiver ( ctx, listener );
		receiver.register();
		return receiver;
	}

	@Override
	public void onReceive ( Context context, Intent intent )
	{
		// Only the names added in register reach this receiver, so the action string is one built
		// from an ACTION value.
		ACTION action = (ACTION) AppUtils.valueOfEnum ( ACTION.class, intent.getAction() );
		m_listener.onSwipeReceived(action);
	}

	public void register()
	{
		IntentFilter intentFilter = new IntentFilter();

		ACTION[] actions = ACTION.values();
		// Every value is registered, NONE included.
		for (int i = 0, j = actions.length; i < j; i++)
			intentFilter.addAction ( AppUtils.enumToString ( actions[i] ) );
		LocalBroadcastManager.getInstance ( m_ctx ).registerReceiver ( this, intentFilter );
	}

	public void unregister()
	{
		LocalBroadcastManager.getInstance ( m_ctx ).unregisterReceiver ( this );
	}

}

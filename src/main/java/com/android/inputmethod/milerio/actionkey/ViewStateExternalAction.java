/*
 * Holds the editing state of the external action: the action type, a custom action string, a
 * chosen component key, a flag for showing the wait layout, and a list model of activities. The
 * state is passed through bundles as a Parcelable and is seeded from or written back to
 * KeyboardConfiguration. After creation or unparcelling, init must be called with a context before
 * loadComponentList or onFinished, since the context and the list model are not parcelled. When
 * the model reports completion, the wait flag is cleared and a local broadcast,
 * BROADCAST_DATA_LOAD_FINISHED, is sent.
 */
package com.android.inputmethod.milerio.actionkey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging.Logger;
import app.resolver.ActivityListModel;
import app.resolver.LoadListener;
import app.license.AppUtils;

import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration.ActionType;

public class ViewStateExternalAction implements Parcelable, LoadListener
{

	/**
	 * Builds instances through the Parcel constructor, so readFromParcel must read fields in the
	 * order writeToParcel writes them.
	 */
	public static final Creator CREATOR = new Parcelable.Creator()
	{
		public ViewStateExternalAction createFromParcel(Parcel in) {
			return new ViewStateExternalAction(in);
		}

		public ViewStateExternalAction[] newArray(int size) {
			return new ViewStateExternalAction[size];
		}
	};

	private static final String FIELD_STATE = "FIELD_STATE";

	public static final String BROADCAST_DATA_LOAD_FINISHED = AppUtils.formatName ( ViewStateExternalAction.class, "DATA_LOAD_FINISHED" );

	/**
	 * Bundle.getParcelable returns null when nothing was stored under FIELD_STATE.
	 */
	public static ViewStateExternalAction loadState ( Bundle savedState )
	{
		return savedState.getParcelable ( FIELD_STATE );
	}

	public static ViewStateExternalAction loadStateFromConfiguration()
	{
		ViewStateExternalAction state = new ViewStateExternalAction();
		state.loadStateFromConfiguration ( state.getConfig() );
		return state;
	}

	private static Logger logger = ExternalActionActivity.logger;

	/**
	 * Set during construction, including for unparcelled instances, so configuration reads such as
	 * getActionStringDefault work after a restore.
	 */
	private final KeyboardConfiguration m_config = KeyboardConfiguration.getInstance();

	private Context m_ctx;
	
	private ActivityListModel m_componentInfoList;

	private ActionType m_eActionType = ActionType.NONE;

	private String m_sCustomActionString = null;

	private String m_sActionComponent;
	
	/**
	 * Starts true so the wait layout shows until the first load reports completion.
	 */
	private boolean m_bShowLayoutWait = true;

	private ViewStateExternalAction()
	{
	}

	ViewStateExternalAction ( Parcel in )
	{
		this();
		readFromParcel(in);
	}

	private KeyboardConfiguration getConfig()
	{
		return m_config;
	}

	private void loadStateFromConfiguration ( KeyboardConfiguration config )
	{
		setActionType ( config.getExternalActionType() );
		setActionComponent ( config.getExternalActionComponentKey() );

		// only a custom action keeps the configured string, all others start with the default
		switch (getActionType())
		{
			case CUSTOM:
				setCustomActionString ( config.getExternalActionString() );
				break;
			default:
				setCustomActionString ( getActionStringDefault() );
		}

	}

	private void readFromParcel ( Parcel in )
	{
		// The order is type, custom string, component, then the flag as an int (0 for false,
		// anything else for true), matching writeToParcel.
		m_eActionType = (ActionType) in.readSerializable();
		m_sCustomActionString = in.readString();
		m_sActionComponent = in.readString();
		m_bShowLayoutWait = in.readInt() == 0 ? false:true;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getActionComponent()
	{
		return m_sActionComponent;
	}

	/**
	 * Only CUSTOM yields the stored string; every other type yields "". Both loadComponentList and
	 * saveStateToConfiguration use this value, so, for example, type NONE saves "" even if a
	 * custom string is held.
	 */
	public String getActionString()
	{
		switch (getActionType())
		{
			case CUSTOM:
				return getCustomActionString();
			default:
				return "";
		}
	}

	public String getActionStringDefault()
	{
		return getConfig().getExternActionString_Default();
	}

	public ActionType getActionType()
	{
		return m_eActionType;
	}
	
	public ActivityListModel getComponentList()
	{
		return m_componentInfoList;
	}

	public String getCustomActionString()
	{
		return m_sCustomActionString;
	}

	public void init ( Context ctx )
	{
		m_ctx = ctx;
		m_componentInfoList = new ActivityListModel ( m_ctx, this );
	}

	/**
	 * Every type other than NONE counts as enabled.
	 */
	public boolean isActionEnabled()
	{
		return m_eActionType != ActionType.NONE ? true : false;
	}

	public boolean isLayoutWaitShown()
	{
		return m_bShowLayoutWait;
	}

	public void loadComponentList()
	{
		// Results arrive later through onFinished, which this object receives because init
		// registered it as the model's listener.
		m_componentInfoList.load ( getActionString(), false );
	}

	@Override
	public void onFinished()
	{
		// Cleared before broadcasting, so receivers that check isLayoutWaitShown see false.
		setLayoutWaitShown ( false );


		Intent intent = new Intent ( ViewStateExternalAction.BROADCAST_DATA_LOAD_FINISHED );

		// m_ctx is set only in init, so this requires init to have run.
		LocalBroadcastManager.getInstance ( m_ctx ).sendBroadcast ( intent );
	}

	public void saveState ( Bundle outState )
	{
		// Stores this object under the same key that loadState reads.
		outState.putParcelable ( FIELD_STATE, this );
	}

	public void saveStateToConfiguration()
	{
		getConfig().setExternalActionType ( getActionType() );
		// Saves getActionString rather than the custom string, so only a CUSTOM type persists its
		// text.
		getConfig().setExternalActionString ( getActionString() );
		getConfig().setExternalActionComponentKey ( getActionComponent() );
	}

	public void setActionComponent ( String sActionComponent )
	{
		m_sActionComponent = sActionComponent;
	}

	public void setActionType ( ActionType eActionType )
	{
		m_eActionType = eActionType;
	}

	public void setCustomActionString ( String sActionString )
	{
		m_sCustomActionString = sActionString;
	}

	public void setLayoutWaitShown ( boolean bShowLayoutWait )
	{
		m_bShowLayoutWait = bShowLayoutWait;
	}

	@Override
	public void writeToParcel ( Parcel dest, int flags )
	{
		dest.writeSerializable ( m_eActionType );
		dest.writeString ( m_sCustomActionString );
		dest.writeString ( m_sActionComponent );
		dest.writeInt ( m_bShowLayoutWait == false ? 0 : 1 );
	}
}

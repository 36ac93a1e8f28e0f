/*
 * Shows the second page of the external action setup, a list of resolved activities from which the
 * user picks the component that receives the action. While resumed, it registers a local broadcast
 * receiver and asks the shared ViewStateExternalAction to load the component list. When the
 * load-finished broadcast arrives, the list is sorted by name under its own lock, handed to the
 * ComponentAdapter, and the checked row is restored from the stored component. A wait layout
 * replaces the list while the state reports waiting. OK saves the state and closes the activity;
 * Cancel closes it without saving.
 */
package com.android.inputmethod.milerio.actionkey;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resolver.ActivityListModel;
import app.resolver.ResolvedActivity;
import app.resolver.ResolverNameComparator;
import app.logging.Logger;

import com.android.inputmethod.latin.R;

import java.util.Collections;

public class ChooseAppFragment extends Fragment implements 
	OnClickListener,
	OnItemClickListener {

	/**
	 * Shares the logger of ExternalActionActivity.
	 */
	static final Logger logger = ExternalActionActivity.logger;
	
	public interface OnFragmentInteractionListener extends FragmentNavigationListener {}

	/**
	 * Host activity set on attach and cleared on detach; the receiver reaches the view state
	 * through it.
	 */
	OnFragmentInteractionListener m_listener = null;

	private RelativeLayout m_layList;
	private LinearLayout m_layWait;
	private TextView m_txtEmptyList;
	private ListView m_lvApps;
	private Button m_btCancel;
	private Button m_btOk;

	/**
	 * Created in initWidgets, so it stays null until onActivityCreated, yet the receiver and
	 * updateWidgetContent both use it.
	 */
	ComponentAdapter m_adapter = null;

	/**
	 * A new receiver is created on every resume and unregistered on pause, so at most one is
	 * registered at a time.
	 */
	private DataLoadFinishedReceiver m_dataLoadFinishedReceiver;
	
	/**
	 * Helper class for event-handling from broadcast receiver.
	 */
	public class DataLoadFinishedReceiver extends BroadcastReceiver {
		/**
		 * Explicit back reference through which the receiver reaches the fragment's host, adapter
		 * and refresh method.
		 */
		public final ChooseAppFragment fragment;
		
		/**
		 * Instantiates a new broadcast receiver.
		 */
		DataLoadFinishedReceiver(ChooseAppFragment fragment) {
			super();
			this.fragment = fragment;
		}
		
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			// Intents without an action are ignored without logging.
			if (null != action) {

				if (action.equals(ViewStateExternalAction.BROADCAST_DATA_LOAD_FINISHED)) {
					// The same list object is read by the adapter, whose methods also synchronize
					// on it, so sorting under this lock keeps their reads consistent.
					final ActivityListModel list = fragment.m_listener.getState().getComponentList();

					// Sort component list
					synchronized (list) {
						// Sorting in place before applying the list makes adapter positions follow
						// name order, which getPositionOfComponent and the checked row rely on.
						Collections.sort(list.items, new ResolverNameComparator());
					}
					
					fragment.m_adapter.applyComponentList(list);
		            // Re-selects the stored component in the freshly filled list and recomputes
		            // visibility and the OK button.
		            fragment.updateWidgetContent();

				} else {
					// Broadcasts with any other action are only logged.
					logger.logNotice("Internal Error: Unhandled broadcast action: %s", action);
				}				
			}
		}
	};
	
	/**
	 * Required empty public constructor
	 */
	public ChooseAppFragment() { }

	/**
	 * Initializes the listener object.
	 * 
	 * @param context
	 */
	private void initListener(Context context) {
		if (context instanceof OnFragmentInteractionListener) {
			m_listener = (OnFragmentInteractionListener) context;
			logger.logDebug("onAttach: listener attached %s", m_listener);
		} else {
			throw new RuntimeException(
				String.format("Internal Error: %s must implement OnFragmentInteractionListener", context.toString()));
		}
	}
	
	/**
	 * Initializes the widgets of this fragment
	 * 
	 * @param activity
	 */
	private void initWidgets(Activity activity) {
		m_layList = (RelativeLayout) activity.findViewById(R.id.external_action_layChooseApp);
		m_layWait = (LinearLayout) activity.findViewById(R.id.external_action_layWait);
		m_lvApps = (ListView) activity.findViewById(R.id.external_action_lvApps);
		// The adapter starts without a list, so its count is zero and the empty text shows until
		// the first load finishes.
		m_adapter = new ComponentAdapter(getActivity());
        m_lvApps.setOnItemClickListener(this);
		m_lvApps.setAdapter(m_adapter);
		// Single choice mode keeps the checked count at 0 or 1, which decides whether OK is
		// enabled.
		m_lvApps.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
		m_btCancel = (Button) activity.findViewById(R.id.external_action_btCancel);
		m_btCancel.setOnClickListener(this);
		m_btOk = (Button) activity.findViewById(R.id.external_action_btOk);
		m_btOk.setOnClickListener(this);
		m_txtEmptyList = (TextView) activity.findViewById(R.id.external_action_txtListEmpty);

		// Update widget content
		updateWidgetContent();
	}

	/**
	 * Factory for this fragment
	 */
	public static ChooseAppFragment newInstance() {
		return new ChooseAppFragment();
	}

	/**
	 * Update the content of the widgets from the configuration object.
	 */
	final void updateWidgetContent() {
		if (null != m_listener) {
			final ViewStateExternalAction state = m_listener.getState();
			// The empty-list message is formatted with the current action string.
			m_txtEmptyList.setText(getString(R.string.external_action_txtListEmpty_text, state.getActionString()));

			// Yields -1 when the component is absent or no list is loaded yet; clearing choices
			// then leaves OK disabled.
			final int selItem = m_adapter.getPositionOfComponent(state.getActionComponent());
			if (selItem >= 0) {
				m_lvApps.setItemChecked(selItem, true);
				m_lvApps.setSelection(selItem);
			} else {
				m_lvApps.clearChoices();
			}
		}
		
		updateWidgetState();
	}

	/**
	 * Update the state of the widgets. The listener view state must be configured properly in advance.
	 */
	private void updateWidgetState() {
		if (null == m_listener) {
			m_layList.setVisibility(View.VISIBLE);
			m_layWait.setVisibility(View.GONE);
			m_txtEmptyList.setVisibility(View.VISIBLE);
			m_btOk.setEnabled(false);
			logger.logInfo("ChooseAppFragment: Listener not initialized!");

		} else {
			final boolean isLayoutWait = m_listener.getState().isLayoutWaitShown();
			m_layList.setVisibility(isLayoutWait ? View.GONE : View.VISIBLE);
			m_layWait.setVisibility(isLayoutWait ? View.VISIBLE : View.GONE);
			
			final boolean isListEmpty = (m_adapter.getCount() == 0);
			m_txtEmptyList.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
			// OK requires exactly one checked row, set either by a click or by
			// updateWidgetContent.
			final boolean hasSelection = (m_lvApps.getCheckedItemCount() > 0); 
			m_btOk.setEnabled(hasSelection);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Initialize the widgets
		initWidgets(getActivity());
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		initListener(activity);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onAttach(android.content.Context)
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		initListener(context);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (null != m_listener) {
			final ViewStateExternalAction state = m_listener.getState();

			// Only OK persists the state; Cancel closes without saving.
			if (v == m_btOk) {
				state.saveStateToConfiguration();
				m_listener.closeActivity();
				
			} else if (v == m_btCancel) {
				m_listener.closeActivity();
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_choose_app, container, false);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		m_listener = null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// getItem returns null for a position outside the list, so the stored component stays
		// unchanged.
		final ResolvedActivity activity = (ResolvedActivity) m_adapter.getItem(position);
		if (null != activity) {
			// Stores the component key; the ListView has already checked the row in single choice
			// mode, so the refresh below enables OK.
			m_listener.getState().setActionComponent(activity.getKey());
		}
		updateWidgetState();
	}

	/**
	 * Unregisters the receiver first so no load broadcast reaches the fragment while paused, then
	 * marks the wait layout to be shown on the next refresh.
	 */
	@Override
	public void onPause() {
		// Unregister signal handler - see #onResume
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(m_dataLoadFinishedReceiver);
		
		// Display wait layout
		m_listener.getState().setLayoutWaitShown(true);

		super.onPause();
	}

	/**
	 * Registers the receiver before starting the load, so a finish broadcast sent during
	 * loadComponentList reaches this fragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Register a signal handler for the data load finished broadcast
		m_dataLoadFinishedReceiver = new DataLoadFinishedReceiver(this);
        // LocalBroadcastManager delivers only within this app's process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
        		m_dataLoadFinishedReceiver, new IntentFilter(ViewStateExternalAction.BROADCAST_DATA_LOAD_FINISHED));

        // Load component list
        m_listener.getState().loadComponentList();
	}
}

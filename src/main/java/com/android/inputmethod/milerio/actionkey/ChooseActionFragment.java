/*
 * Presents the first page of the external action setup. The page offers a radio choice between no
 * action and a custom action string, an editor for that string, a button that restores the default
 * string, and an OK/Next button. All values live in the ViewStateExternalAction supplied by the
 * host activity, which must implement OnFragmentInteractionListener. The fragment binds to the
 * host in onAttach, looks up its widgets in onActivityCreated and drops the host in onDetach.
 * Radio changes and text edits write into that shared state and then recompute enabled flags and
 * visibility, while OK/Next either moves to the app selection page or saves and closes.
 */
package com.android.inputmethod.milerio.actionkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import app.password.widget.DelegatingTextWatcher;
import app.password.widget.TextChangeListener;
import app.logging.Logger;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.milerio.actionkey.ExternalActionActivity.Page;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration.ActionType;

public class ChooseActionFragment extends Fragment implements 
	OnCheckedChangeListener,
	OnClickListener,
	TextChangeListener {

	/**
	 * Reuses the logger of ExternalActionActivity so both pages log through the same instance.
	 */
	private static final Logger logger = ExternalActionActivity.logger;
	
	public interface OnFragmentInteractionListener extends FragmentNavigationListener {}

	/**
	 * Host activity set by initListener during attach and reset to null in onDetach; each handler
	 * checks it before touching the shared state.
	 */
	private OnFragmentInteractionListener m_listener = null;

	private RadioGroup m_rgActionType;
	private RadioButton m_rbNoAction;
	private RadioButton m_rbEnterAction;
	private EditText m_edActionStr;
	private Button m_btDefault;
	private Button m_btOkNext;
    private TextView m_tvDefault;
	
	public ChooseActionFragment() { }

	/**
	 * Initialize listener object.
	 * 
	 * @param context
	 */
	private void initListener(Context context) {
		// Both onAttach overloads call this, so it may run more than once for the same host;
		// repeating the assignment has no further effect.
		if (context instanceof OnFragmentInteractionListener) {
			m_listener = (OnFragmentInteractionListener) context;
			logger.logDebug("onAttach: listener attached %s", m_listener);
		} else {
			// Fails at attach time, because a host without the interface cannot supply the view
			// state every other method depends on.
			throw new RuntimeException(
				String.format("Internal Error: %s must implement OnFragmentInteractionListener", context.toString()));
		}
	}

	/**
	 * Initialize the widgets of this fragment.
	 * 
	 * @param activity
	 */
	@SuppressLint("StringFormatInvalid")
	private void initWidgets(Activity activity) {
		// Widgets are found through the activity, not the fragment's own view, so the layout from
		// onCreateView must already be in the activity hierarchy; that is why this runs from
		// onActivityCreated.
		m_rgActionType = (RadioGroup) activity.findViewById(R.id.external_action_rgActionType);
		m_rgActionType.setOnCheckedChangeListener(this);

		m_rbNoAction = (RadioButton) activity.findViewById(R.id.external_action_rbNoAction);
		m_rbEnterAction = (RadioButton) activity.findViewById(R.id.external_action_rbEnterAction);

		m_edActionStr = (EditText) activity.findViewById(R.id.external_action_edActionStr);
		// The delegating watcher reports edits to this fragment's TextChangeListener methods,
		// passing the edit text as source so afterTextChanged can filter on it.
		m_edActionStr.addTextChangedListener(new DelegatingTextWatcher(m_edActionStr, this));

		m_btDefault = (Button) activity.findViewById(R.id.external_action_btDefault);
		m_btDefault.setOnClickListener(this);
        
        m_tvDefault = (TextView) activity.findViewById(R.id.external_action_tvDefault);
        // The default app URL string fills the format's argument; the result is parsed as HTML,
        // and LinkMovementMethod makes its links clickable.
        String text = String.format(
        	activity.getString(R.string.external_action_tvDefault_text),
        	activity.getString(R.string.external_action_url_default_app));
        m_tvDefault.setText(Html.fromHtml(text));        	
        m_tvDefault.setMovementMethod(LinkMovementMethod.getInstance());        	
        
		m_btOkNext = (Button) activity.findViewById(R.id.external_action_btOkNext);
		m_btOkNext.setOnClickListener(this);

		// Update widget content
		updateWidgetContent();
	}

	/**
	 * Factory for this fragment
	 */
	public static ChooseActionFragment newInstance() {
		return new ChooseActionFragment();
	}

	/**
	 * Update the content of the widgets from the configuration object.
	 */
	private void updateWidgetContent() {
		// Without a host the widgets keep their layout values, and updateWidgetState below only
		// disables them.
		if (null != m_listener) {
			ViewStateExternalAction stateObj = m_listener.getState();

			// Any type other than CUSTOM selects the no action button; checking it fires
			// onCheckedChanged, which writes the matching type back into the state.
			switch (stateObj.getActionType()) {
			case CUSTOM:
				m_rgActionType.check(m_rbEnterAction.getId());
				break;
			default:
				m_rgActionType.check(m_rbNoAction.getId());
				break;
			}

			// Setting the text fires afterTextChanged, which stores the same string back and
			// refreshes the widget state.
			m_edActionStr.setText(stateObj.getCustomActionString());
		}

		updateWidgetState();
	}

	/**
	 * Updates the state of the widgets.
	 */
	private void updateWidgetState() {
		if (null == m_listener) {
			m_rgActionType.setEnabled(false);
			m_edActionStr.setEnabled(false);
			m_btOkNext.setEnabled(false);
			logger.logInfo("ChooseActionFragment: Listener not initialized!");

		} else {
			final ViewStateExternalAction state = m_listener.getState();
			final boolean isCustomAction = (state.getActionType() == ActionType.CUSTOM);
			final String actionString = state.getCustomActionString();
			final String defaultString = state.getActionStringDefault();
			final boolean isDefaultString = actionString.equals(defaultString);

			// Examples: CUSTOM with an empty string disables OK, while NONE enables OK whatever
			// the text is. In CUSTOM mode exactly one of the default button and the default hint
			// is active, depending on whether the text equals the default; in NONE mode neither
			// is.
			final boolean enableOkButton = (!isCustomAction) || (!TextUtils.isEmpty(actionString));
			final boolean enableDefaultButton = isCustomAction && !isDefaultString;
            final boolean showDefaultText = isCustomAction && isDefaultString;

			m_edActionStr.setEnabled(isCustomAction);
			m_btDefault.setEnabled(enableDefaultButton);
            m_tvDefault.setVisibility(showDefaultText ? View.VISIBLE : View.GONE);
			m_btOkNext.setEnabled(enableOkButton);
			
			// Indicate whether we have a follow-up page or not
			m_btOkNext.setText(state.isActionEnabled()
				 ? R.string.external_action_btOkNext_text_next
				 : R.string.external_action_btOkNext_text_ok
			);
		}
	}
	
	/*
	 * Event handler for text changes of the action string control.
	 * @see app.password.widget.TextChangeListener#afterTextChanged(android.widget.TextView, android.text.Editable)
	 */
	@Override
	public void afterTextChanged(TextView tv, Editable s) {
		boolean update = false;
		// Only edits from the action string editor are stored; any other source leaves the state
		// and widgets untouched.
		if ((null != m_listener) && (tv == m_edActionStr)) {
			m_listener.getState().setCustomActionString(s.toString());
			update = true;
		}
		
		if (update) { updateWidgetState(); }
	}

	/*
	 * Ignored - handled via after changed.
	 * @see app.password.widget.TextChangeListener#beforeTextChanged(android.widget.TextView, java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(TextView tv, CharSequence s, int start, int count, int after)
	{ /* ignored, handled via afterTextChanged() event */ }
	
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
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if ((null != m_listener) && (group == m_rgActionType)) {
			ViewStateExternalAction state = m_listener.getState();
			// An id matching neither button, such as -1 after clearing the group, leaves the type
			// unchanged, but the widgets are still refreshed.
			if (checkedId == m_rbNoAction.getId()) {
				state.setActionType(ActionType.NONE);
			} else if (checkedId == m_rbEnterAction.getId()) {
				state.setActionType(ActionType.CUSTOM);
			}
		}

		updateWidgetState();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (null != m_listener) {

			if (v == m_btDefault) {
				// Copy default action string to custom action string
				final ViewStateExternalAction state = m_listener.getState();				
				// The text change goes through afterTextChanged, which stores the string and
				// updates the buttons.
				m_edActionStr.setText(state.getActionStringDefault());
				
			} else if (v == m_btOkNext) {
				final ViewStateExternalAction state = m_listener.getState();
				
				// With an action enabled, saving is left to the app selection page; otherwise the
				// state is saved here before the activity closes.
				if (state.isActionEnabled()) {
					// If an action is selected, switch to application selection page.
					m_listener.switchTo(Page.CHOOSE_APP);
					
				} else {
					// Save current state and close activity
					state.saveStateToConfiguration();
					m_listener.closeActivity();
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_choose_action, container, false);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the host turns later widget events into no-ops instead of letting them reach a
		// detached activity.
		m_listener = null;
	}

	/*
	 * (non-Javadoc)
	 * @see app.password.widget.TextChangeListener#onTextChanged(android.widget.TextView, java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(TextView tv, CharSequence s, int start, int before, int count) {
		// Ignore, done in  #afterTextChanged()
	}
}

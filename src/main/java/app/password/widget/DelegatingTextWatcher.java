package app.password.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Text watcher passing the events together with the text view to a
 * {@link TextChangeListener}.
 * 
 * 
 */
public class DelegatingTextWatcher implements TextWatcher {

	public TextView textView;
	public TextChangeListener listener;
	
	/**
	 * Constructor.
	 *  
	 * @param textView
	 * @param listener
	 */
	public DelegatingTextWatcher(TextView textView, TextChangeListener listener) {
		// The listener must not be null; every callback calls it directly.
		this.textView = textView;
		this.listener = listener;
	}
	

	@Override
	public void afterTextChanged(Editable s) {
		// Each call passes the same textView, so one listener can tell several views apart.
		listener.afterTextChanged(textView, s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		listener.beforeTextChanged(textView, s, start, count, after);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		listener.onTextChanged(textView, s, start, before, count);
	}

}

package app.password.widget;

import android.text.Editable;
import android.widget.TextView;

/**
 * Text change listener with text view corresponding to the Android text watcher.
 * 
 *
 */
public interface TextChangeListener {

	 /**
     * Called when the text of the view has changed.
     * 
     * @param tv
     * @param s
     * @param start
     * @param before
     * @param count
     */
    void onTextChanged(TextView tv, CharSequence s, int start,
            int before, int count);

    /**
     * Called before the text of the view changes.
     * 
     * @param tv
     * @param s
     * @param start
     * @param count
     * @param after
     */
    void beforeTextChanged(TextView tv, CharSequence s, int start, int count, int after);

    /**
     * Called after the text of the view has changed.
     * 
     * @param tv
     * @param s
     */
    void afterTextChanged(TextView tv, Editable s);
}

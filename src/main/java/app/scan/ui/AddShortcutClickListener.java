package app.scan.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.milerio.android.barcodekbd.activity.TextShortcutListActivity;
import com.milerio.android.barcodekbd.demo.R;

/**
 * Receiver for the click action to add a new shortcut. The action on this button
 * is to create a dialog, following user events the dialog data is checked and
 * eventually added to the shortcut list.
 * 
 * @see {@link #onClick(View)}
 */
public class AddShortcutClickListener implements View.OnClickListener {

  /** Performing text-shortcuts */
  public final TextShortcutListActivity activity;

  /**
   * Construct the listener for the click on the add button, initiating the
   * creation of the related dialog.
   *
   * @param activity
   *          the activity instance to perform actions on
   */
  public AddShortcutClickListener(TextShortcutListActivity activity) {
    this.activity = activity;
  }

  /**
   * Starting the add-entry dialog.
   * 
   * The create action required the input of two strings, the data send and a
   * description of the current command.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onClick(View arg0) {
    AlertDialog.Builder add = new AlertDialog.Builder(this.activity);
    add.setTitle(R.string.barcodekbd_preferences_text_shortcuts_add);

    /** Layout inflater to fill content later */
    LayoutInflater factory = this.activity.getLayoutInflater();
    /** Content view from XML */
    View content = factory.inflate(R.layout.dialog_quicktext_add_edit, null);

    add.setView(content);

    // These controls are stored on the activity; the confirm and toggle listeners read them from
    // there.
    this.activity.textInput = (EditText) content
        .findViewById(R.id.quicktextText);
    this.activity.titleInput = (EditText) content
        .findViewById(R.id.quicktextReadableTitle);
    this.activity.keystrokeCheckBox = (CheckBox) content
        .findViewById(R.id.quicktext_keystrokes);

    // Each new shortcut starts unchecked. The listener is attached afterwards, so this initial
    // state does not trigger it.
    this.activity.keystrokeCheckBox.setChecked(false);
    this.activity.keystrokeCheckBox
        .setOnCheckedChangeListener(new ShortcutKeystrokeToggleListener(this));

    this.activity.textInput.requestFocus();

    // The buttons get null listeners here; real listeners are set after show(), so a click does
    // not close the dialog on its own.
    add.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel,
        null);

    add.setNeutralButton(R.string.barcodekbd_data_modifier_rule_helper_dialog_title,
        null);

    add.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_ok,
        null);

    /** Building the dialog data from controls */
    AlertDialog addDialog = add.create();
    Window window = addDialog.getWindow();

    // Without a window the dialog is never shown and no button listeners are attached.
    if (window != null)
    {
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
          | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

      addDialog.show();

      // Dialog buttons exist only after show(), so the listeners must be attached after it. The
      // confirm listener closes the dialog only when validation passes.
      addDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
          new AddShortcutConfirmListener(this, addDialog));
      addDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
          new ReplacementHelperClickListener(this.activity, null));
    }
  }

}

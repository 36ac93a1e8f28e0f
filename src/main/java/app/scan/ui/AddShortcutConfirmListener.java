package app.scan.ui;

import android.app.AlertDialog;
import android.view.View;

import com.milerio.android.barcodekbd.activity.TextShortcutListActivity;

import app.sendpolicy.ShortcutEntry;

/**
 * Receiver for the add-entry confirmation dialog.
 * 
 * The click listener validates the entered text. If the validation succeeds,
 * the new shortcut entry is added to the shortcut list.
 */
public class AddShortcutConfirmListener implements View.OnClickListener {

  /** Owner of the listener, receiving the events */
  public final AddShortcutClickListener owner;

  /** The parent dialog */
  public final AlertDialog dialog;

  /**
   * Construct the listener to receive add-entry events.
   *
   * @param owner
   *          the callback owner
   * @param dialog
   *          the owner dialog
   */
  public AddShortcutConfirmListener(AddShortcutClickListener owner, AlertDialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
  }

  /**
   * Perform the validation. Close the dialog on success.
   *
   * @param v
   *          the button provoking the click action ({@link #dialog}).
   */
  @Override
  public void onClick(View v) {
    /** The string to add */
    String text = this.owner.activity.textInput.getText().toString();

    /** Description of the entry */
    String readableString = this.owner.activity.titleInput.getText().toString();

    /** Whether the text is sent as keystrokes */
    boolean useKeystrokes = this.owner.activity.keystrokeCheckBox.isChecked();

    // An invalid text adds nothing and leaves the dialog open for correction. The description and
    // checkbox are not validated.
    if (TextShortcutListActivity.validateRule(this.owner.activity, text)) {
      this.owner.activity.shortcuts
          .add(new ShortcutEntry(readableString, text, false, useKeystrokes));
      // The adapter must be told about the new entry, or the list will not show it.
      this.owner.activity.adapter.notifyDataSetChanged();
      this.dialog.dismiss();
    }
  }
}

package app.scan.ui;

import android.app.AlertDialog;
import android.view.View;

import com.milerio.android.barcodekbd.activity.TextShortcutListActivity;

import app.sendpolicy.ShortcutEntry;

/**
 * Confirmation listener to modify the values of an existing text shortcut.
 */
public class EditShortcutConfirmListener implements View.OnClickListener {

  /** The listener owner */
  public final TextShortcutEditClickListener owner;

  /** The shortcut to edit */
  public final ShortcutEntry shortcut;

  /** The parent dialog */
  public final AlertDialog dialog;

  /**
   * @param owner
   * @param shortcut
   * @param dialog
   */
  public EditShortcutConfirmListener(TextShortcutEditClickListener owner,
      ShortcutEntry shortcut, AlertDialog dialog) {
    this.owner = owner;
    this.shortcut = shortcut;
    this.dialog = dialog;
  }

  /**
   * Just saving the current string values from the edited dialog to the
   * previously loaded shortcut.
   */
  @Override
  public void onClick(View v) {
    /** The string to add */
    String text = this.owner.adapter.activity.textInput.getText().toString();

    // Only the text is validated. On failure, or when the shortcut is null, the dialog stays open
    // and nothing changes.
    if (TextShortcutListActivity.validateRule(this.owner.adapter.activity, text)) {
      if (this.shortcut != null) {
        this.shortcut.text = text;
        this.shortcut.name = this.owner.adapter.activity.titleInput.getText()
            .toString();
        this.shortcut.useKeystrokes = this.owner.adapter.activity.keystrokeCheckBox
            .isChecked();
        // The entry is changed in place, so the adapter must be told before the dialog closes.
        this.owner.adapter.activity.adapter.notifyDataSetChanged();
        this.dialog.dismiss();
      }
    }
  }
}

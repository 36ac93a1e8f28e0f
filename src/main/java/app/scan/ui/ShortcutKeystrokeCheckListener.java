package app.scan.ui;

import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.milerio.android.barcodekbd.demo.R;

/**
 * Toggling the CheckBox to configure the send policy in key strokes for an
 * edited shortcut.
 */
public class ShortcutKeystrokeCheckListener implements CompoundButton.OnCheckedChangeListener {

  /** Owner of the listener */
  public final TextShortcutEditClickListener owner;

  /**
   * Construct the listener for the check box of the edit dialog.
   */
  public ShortcutKeystrokeCheckListener(TextShortcutEditClickListener owner) {
    this.owner = owner;
  }

  /**
   * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton,
   *      boolean)
   *
   * @param buttonView
   * @param isChecked
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The label follows the state: the "on" summary when checked, the "off" summary otherwise.
    if (isChecked) {
      this.owner.adapter.activity.keystrokeCheckBox.setText(this.owner.adapter.activity
          .getString(R.string.barcodekbd_data_modifier_keystroke_summary_on));
    } else {
      this.owner.adapter.activity.keystrokeCheckBox.setText(this.owner.adapter.activity
          .getString(R.string.barcodekbd_data_modifier_keystroke_summary_off));
    }

    // A label set to ellipsize at the end may be cut off, so the full text is also shown as a
    // toast.
    if (this.owner.adapter.activity.keystrokeCheckBox.getEllipsize() == TextUtils.TruncateAt.END) {
      Toast.makeText(
          this.owner.adapter.activity,
          this.owner.adapter.activity.keystrokeCheckBox.getText(),
          Toast.LENGTH_SHORT).show();
    }
  }

}

package app.scan.ui;

import android.view.View;

import com.milerio.android.barcodekbd.activity.TextShortcutListActivity;

import app.password.setup.SimulateKeysIntentFilter;
import app.scan.data.BaseScanData;
import app.scan.data.TextScanData;
import app.sendpolicy.ShortcutEntry;

/**
 * Click listener on a short cut to enter the string as simulated keys.
 */
public class UseShortcutClickListener implements View.OnClickListener {

  /** The {@link TextShortcutAdapter} owning the listener */
  public final TextShortcutAdapter owner;

  /** Position of the shortcut */
  public final int position;

  /**
   * Construct a listener for shortcut item clicks.
   *
   * @param owner
   *          the building text shortcut adapter
   * @param position
   *          the related item position
   */
  public UseShortcutClickListener(TextShortcutAdapter owner, int position) {
    this.owner = owner;
    this.position = position;
  }

  /**
   * Sending the shortcut content as simulated keys.
   * 
   * <p>
   * The method is based on the data delivered from the referenced
   * {@link TextShortcutAdapter} from the {@link #position} in it; afterwards
   * the activity is finished.
   * </p>
   * 
   * @see SimulateKeysIntentFilter
   *
   * @param v
   *          the view causing the click action
   */
  @Override
  public void onClick(View v) {
    /** The element from the related {@link #position} */
    ShortcutEntry element = (ShortcutEntry) this.owner.activity.adapter
        .getItem(this.position);

    // With no item at this position nothing is sent and the activity stays open.
    if (element != null) {
      /** Text of the shortcut */
      String text = element.text;

      /** Containing the text, useKeys attribute */
      BaseScanData scandata = new TextScanData(text, null);
      // The boolean is stored as the string "true" or "false", because putCustomField converts
      // values with toString().
      scandata.putCustomField("QUICKTEXT_USE_KEYSTROKES",
          element.useKeystrokes);

      // Send the shortcut text as simulated keys
      SimulateKeysIntentFilter.sendSimulateKeys(this.owner.activity, scandata);
      TextShortcutListActivity.logger.logVerbose("TextShortcut: onClick: element.useKey: "
          + element.useKeystrokes);

      // The list closes only after the text was handed over.
      this.owner.activity.finish();
    }
  }
}

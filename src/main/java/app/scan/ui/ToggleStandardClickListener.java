package app.scan.ui;

import android.view.View;
import android.widget.Toast;

import com.milerio.android.barcodekbd.demo.R;

import app.sendpolicy.ShortcutEntry;

/**
 * Click listener toggling the standard text shortcut.
 * 
 * The listener is responsible to update the standard marker of the elements
 * of the shortcut list.
 */
public class ToggleStandardClickListener implements View.OnClickListener {

  /** Access requiring owner of the text shortcut */
  public final TextShortcutAdapter owner;

  /** Shortcut position in the list */
  public final int position;

  /**
   * Construct the listener taking an owner and the related {@link #position} on
   * touch.
   * 
   * @param owner
   *          the owner of the text-shortcut
   * @param position
   *          shortcut position
   */
  public ToggleStandardClickListener(TextShortcutAdapter owner, int position) {
    this.owner = owner;
    this.position = position;
  }

  /**
   * 
   * <p>
   * The listener either unchecks the entry at the given {@link #position},
   * when checked, or it checks it and moves the standard entry marker from
   * the previous entry to the one in question.
   * </p>
   * 
   * @param v
   *          the callback invoking view
   */
  @Override
  public void onClick(View v) {
    /** The item of the list based on its position in the text shortcuts list */
    ShortcutEntry entry = this.owner.items.get(this.position);

    // A click on the current standard entry clears it, and index -1 records that no standard entry
    // is selected.
    if (entry.standard) {
      entry.standard = false;
      this.owner.activity.settings.setSelectedQuickTextIndex(-1);
      Toast.makeText(
          this.owner.activity,
          R.string.barcodekbd_preferences_text_shortcuts_toast_standard_text_changed,
          Toast.LENGTH_SHORT).show();
    } else {
      // At most one entry stays enabled: the clicked one is set, and every entry not equal to it
      // is cleared.
      for (ShortcutEntry shortcutEntry : this.owner.items) {
        if (shortcutEntry.equals(entry)) {
          this.owner.activity.settings.setSelectedQuickTextIndex(this.position);
          entry.standard = true;

          Toast.makeText(
              this.owner.activity,
              R.string.barcodekbd_preferences_text_shortcuts_toast_standard_text_changed,
              Toast.LENGTH_SHORT).show();
        } else {
          shortcutEntry.standard = false;
        }
      }
    }
    // This runs on both paths so the list shows the changed markers.
    this.owner.activity.adapter.notifyDataSetChanged();
  }

}

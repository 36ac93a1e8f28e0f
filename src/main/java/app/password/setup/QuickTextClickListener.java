/*
 * Sends a chosen quick text as if it had been scanned. When the checkbox is ticked, onClick first
 * turns off the preference that shows the quick-text dialog. It then wraps the entry's text in
 * TextScanData and hands it to SimulateKeysIntentFilter.
 */
package app.password.setup;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.milerio.android.barcodekbd.CameraKeyboard;

import app.scan.data.BaseScanData;
import app.scan.data.TextScanData;
import app.sendpolicy.BarcodeKbdPreference;
import app.sendpolicy.ShortcutEntry;

public class QuickTextClickListener implements DialogInterface.OnClickListener
{
    public final CameraKeyboard keyboard;
    public final CheckBox checkBox;
    public final ShortcutEntry quickText;

    public QuickTextClickListener(CameraKeyboard keyboard, CheckBox checkBox, ShortcutEntry quickText)
    {
        this.keyboard = keyboard;
        this.checkBox = checkBox;
        this.quickText = quickText;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        if (checkBox.isChecked())
        {
            keyboard.cameraConfig.preferences.putBooleanValue(BarcodeKbdPreference.KEY_SHOW_TEXT_SHORTCUT_DIALOG, Boolean.FALSE);
        }

        BaseScanData scanData = new TextScanData(quickText.text, null);
        // The entry's keystroke flag travels with the data as a custom field.
        scanData.putCustomField("QUICKTEXT_USE_KEYSTROKES", quickText.useKeystrokes);

        SimulateKeysIntentFilter.sendSimulateKeys(keyboard.getApplicationContext(), scanData);
    }
}

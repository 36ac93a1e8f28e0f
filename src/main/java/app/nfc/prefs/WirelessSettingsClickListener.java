/*
 * A dialog button handler that opens the system wireless settings screen. It then clears the
 * activity's adapterDisabledDialog field, just as ResetOnCancelListener does on cancel.
 */
package app.nfc.prefs;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.milerio.android.nfcscanner.activity.NFCReaderActivity;

public class WirelessSettingsClickListener implements DialogInterface.OnClickListener {

    public final NFCReaderActivity activity;

    public WirelessSettingsClickListener(NFCReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // NEW_TASK combined with CLEAR_TASK starts the settings screen in a task whose existing
        // activities are cleared first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // The field is cleared after startActivity returns, whichever button was pressed.
        activity.adapterDisabledDialog = null;
    }
}

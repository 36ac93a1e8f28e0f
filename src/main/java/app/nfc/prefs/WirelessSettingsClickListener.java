package app.nfc.prefs;

import android.content.DialogInterface;
import android.content.Intent;

import com.milerio.android.nfcscanner.activity.NFCReaderActivity;

public class WirelessSettingsClickListener implements DialogInterface.OnClickListener {

    public final NFCReaderActivity activity;

    public WirelessSettingsClickListener(NFCReaderActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the system wireless settings, then drops the disabled-adapter dialog so the activity
     * no longer holds it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
        intent.setFlags(268468224);
        activity.startActivity(intent);
        activity.adapterDisabledDialog = null;
    }
}

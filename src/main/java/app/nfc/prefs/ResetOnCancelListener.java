/*
 * Clears adapterDisabledDialog on the activity when the dialog is cancelled, so the activity no
 * longer holds the dismissed dialog.
 */
package app.nfc.prefs;

import android.content.DialogInterface;

import com.milerio.android.nfcscanner.activity.NFCReaderActivity;

public class ResetOnCancelListener implements DialogInterface.OnCancelListener {
    public final NFCReaderActivity activity;

    public ResetOnCancelListener(NFCReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.adapterDisabledDialog = null;
    }
}

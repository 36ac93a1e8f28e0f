/*
 * When the scanner dialog is canceled, whichever button was pressed, this turns autoscan off and
 * clears the controller's pendingRequest.
 */
package app.password.setup;

import android.content.DialogInterface;

/**
 * Handle cancel of scanner dialog.
 */
public class ScanCancelClickListener implements DialogInterface.OnClickListener {
    public final ScanController owner;

    public ScanCancelClickListener(ScanController controller) {
        this.owner = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.setAutoScan(false);
        this.owner.pendingRequest = false;
    }
}

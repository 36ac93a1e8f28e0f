/*
 * Maps the clicked dialog position to a Scanner in the given list and starts preparing a
 * SCANWRAPPER scan with that scanner's id and the stored autoscan flag.
 */
package app.password.setup;

import android.content.DialogInterface;

import app.license.Scanner;

import java.util.ArrayList;

/**
 * Handle selection of scanner from dialog.
 */
public class ScanDialogClickListener implements DialogInterface.OnClickListener {
    public final ScanController owner;
    public final ArrayList items;
    public final boolean autoScan;

    public ScanDialogClickListener(ScanController controller, ArrayList list, boolean autoScan) {
        this.owner = controller;
        this.items = list;
        this.autoScan = autoScan;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The click position is used directly as the index, so the list must hold Scanner objects
        // in the same order as the dialog's choices.
        String id = ((Scanner) items.get(which)).getId();
        this.owner.prepareScan(ScanTarget.SCANWRAPPER, autoScan, id);
    }
}

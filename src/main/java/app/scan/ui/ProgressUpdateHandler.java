/*
 * Applies progress commands for a ProgressTaskDialog on this handler's thread. Values posted by
 * the worker become setProgress calls, the completion message toggles the positive button, and
 * unknown what codes fall through to the base Handler.
 */
package app.scan.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

public class ProgressUpdateHandler extends Handler {

    public final ProgressTaskDialog dialog;
    public ProgressUpdateHandler( final ProgressTaskDialog progressTaskDialog, NullTag nullTag ) {
        super();
        dialog = progressTaskDialog;
    }

    // 1: progress value in arg1; 2: enable the positive button if arg1 is not 0
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                dialog.setProgress(msg.arg1);
                break;
            case 2:
                boolean enabled = (msg.arg1 != 0);
                Button okButton = dialog.getButton(ProgressDialog.BUTTON_POSITIVE);
                // The null check covers a dialog without a positive button.
                if (okButton != null) {
                    okButton.setEnabled(enabled);
                }
                break;

            default:
                super.handleMessage(msg);
        }
    }
}

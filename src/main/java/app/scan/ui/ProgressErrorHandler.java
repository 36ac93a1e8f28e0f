/*
 * Receives the worker thread's final message from ProgressTaskDialog.run on this handler's thread.
 * While the dialog is still attached to a window, it shows an alert for any exception carried in
 * obj and then tells the update handler to enable the positive button. Once the dialog is
 * detached, it only logs.
 */
package app.scan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ProgressErrorHandler extends Handler {
    public ProgressTaskDialog dialog;
    public ProgressErrorHandler( final ProgressTaskDialog progressTaskDialog ) {
        dialog = progressTaskDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        boolean attached;
        // Reads the flag under the dialog's monitor, the same lock that onAttachedToWindow and
        // onDetachedFromWindow take.
        synchronized (dialog) {
            attached = dialog.attached;
        }
        if (attached) {
            Exception exception = (Exception) msg.obj;
            if (exception != null) {
                ProgressTaskDialog.LOG.logWarning("Error ", exception);
                Context context = dialog.getContext();
                String message = exception.getMessage();
                new AlertDialog.Builder(context)
                        .setTitle("Barcode Keyboard")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show();
            }
            // A message with what 2 and arg1 1 tells ProgressUpdateHandler to enable the positive
            // button. It is sent whether or not an error occurred.
            dialog.state.dialog.progressHandler.sendMessage(Message.obtain(null, 2, 1, 0));
        } else {
            ProgressTaskDialog.LOG.logDebug("Dialog is not attached any more!");
        }
    }
}

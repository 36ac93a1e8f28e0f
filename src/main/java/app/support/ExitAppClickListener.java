/*
 * Dialog button handler that either shows a toast and sends the user to the home screen or just
 * cancels the dialog, depending on finishApp.
 */
package app.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

public final class ExitAppClickListener implements DialogInterface.OnClickListener {
    public final boolean finishApp;
    public final Context context;
    public final String message;

    public ExitAppClickListener(boolean finishApp, Context context, String message) {
        this.finishApp = finishApp;
        this.context = context;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.finishApp) {
            Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
            // Launching the home screen puts the app in the background; none of its activities are
            // finished here.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
            return;
        }
        // With finishApp false the dialog is only cancelled; when finishApp is true the dialog is
        // left open.
        dialog.cancel();
    }
}

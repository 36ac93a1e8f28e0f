package app.kit.base.scan;

import android.app.AlertDialog;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows dialogs of the keyboard service: a service has no activity window, so its dialogs are
 * attached to the window token of the keyboard view.
 */
public class DialogHelper {

    public static void attachToToken(AlertDialog dialog, IBinder token) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.token = token;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}

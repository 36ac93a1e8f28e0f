/*
 * Pairs a post-scan action with its label and keyboard, and decides whether the action can be
 * offered.
 */
package app.password.setup;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.CameraKeyboard;

public class ScanResultAction
{
    public final PostScanAction action;
    public final CharSequence label;
    public final CameraKeyboard keyboard;

    public ScanResultAction(CameraKeyboard keyboard, CharSequence label, PostScanAction action)
    {
        this.keyboard = keyboard;
        this.label = label;
        this.action = action;
    }

    public boolean isActionAvailable()
    {
        // The billing action is offered only while billing is available and the app is not yet
        // licensed; every other action except NO_ACTION is available.
        if (action == PostScanAction.OPEN_IN_APP_BILLING)
        {
            return ((TApplication) keyboard.getApplication()).isBillingAvailable() && !((TApplication) keyboard.getApplication()).getLicenseChecker().isLicensed();
        }

        return action != PostScanAction.NO_ACTION;
    }
}

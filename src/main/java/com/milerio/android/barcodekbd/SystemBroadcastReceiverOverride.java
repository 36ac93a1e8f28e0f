/*
 * Receiver subclass whose getComponentClass returns SetupActivityOverride instead of the base
 * class's component.
 */
package com.milerio.android.barcodekbd;

import com.android.inputmethod.latin.SystemBroadcastReceiver;
import com.milerio.android.barcodekbd.activity.SetupActivityOverride;

public class SystemBroadcastReceiverOverride extends SystemBroadcastReceiver {

    @Override
    public Class getComponentClass() {
        return SetupActivityOverride.class;
    }

}

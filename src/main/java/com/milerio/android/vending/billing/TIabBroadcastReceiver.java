/*
 * Bridges local billing broadcasts to an IabListener. register subscribes to one action per
 * IabAction value, named with AppUtils.formatName, through LocalBroadcastManager. onReceive
 * matches the intent's action against the same names and passes ERROR as its message extra, and
 * any other action as itself. register and unregister are expected in pairs on the same instance.
 */
package com.milerio.android.vending.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.billing.IabAction;
import app.billing.IabListener;
import app.license.AppUtils;

/**
 * Receives the local billing broadcasts (one action per IabAction) and hands them to a listener:
 * an ERROR as its message, every other action as itself.
 */
public class TIabBroadcastReceiver extends BroadcastReceiver {

    /** The message extra of an ERROR broadcast. */
    public static final String IAB_RESULTMSG = "com.milerio.android.vending.billing.IAB_RESULTMSG";
    public static final String EXTRA_ERROR_MESSAGE = IAB_RESULTMSG;

    public final Context context;
    public final IabListener listener;

    public TIabBroadcastReceiver(Context context, IabListener listener) {
        // Keeping the application context means the receiver holds no activity, and register and
        // unregister reach the same LocalBroadcastManager.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        for (IabAction action : IabAction.values()) {
            filter.addAction(AppUtils.formatName(IabAction.class, action.name()));
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (IabAction action : IabAction.values()) {
            // The first matching value is handled and the loop ends. An action that matches none
            // is ignored.
            if (AppUtils.formatName(IabAction.class, action.name()).equals(intent.getAction())) {
                if (action == IabAction.ERROR) {
                    listener.onMessage(intent.getStringExtra(IAB_RESULTMSG));
                } else {
                    listener.onAction(action);
                }
                return;
            }
        }
    }
}

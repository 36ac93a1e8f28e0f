package com.milerio.android.vending.billing.activity;

import android.app.Activity;

import app.billing.iab2.IabListModel;
import app.billing.iab2.RefreshRunnable;
import app.logging.LogManager;
import app.logging.Logger;

/**
 * Base of the in-app billing screens: the screen model and the view refresh.
 */
public abstract class IabListActivity_Base extends Activity {

    public static Logger logger = LogManager.getLogger("IabListActivity");

    public IabListModel model = new IabListModel();
    public Runnable refreshRunnable = new RefreshRunnable(this);

    /**
     * Shows the model's state.
     *
     * @param loading true while a request is running.
     */
    public abstract void updateView(boolean loading);
}

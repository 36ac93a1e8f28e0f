/*
 * Product list screen that ties a BillingManager, loader 0 and a list adapter to the IabListModel
 * from the base class. onCreate fills the model, registers the billing receiver, starts the loader
 * and asks for a first refresh. Billing results return as onMessage, which sets the error text, or
 * onAction, which either refreshes the model or enables the screen and marks the loader's content
 * changed. Loader results replace the adapter's rows. While resumed, a timer runs RefreshTimerTask
 * every second. updateView draws the model's state.
 */
package com.milerio.android.vending.billing.activity;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.billing.IabAction;
import app.billing.IabEnvironment;
import app.billing.IabListener;
import app.billing.ItemType;
import app.billing.PurchaseEntry;
import app.billing.iab.BillingManager;
import app.billing.iab2.ActivationKeyDialogFragment;
import app.billing.iab2.BillingHost;
import app.billing.iab2.IabItemsLoader;
import app.billing.iab2.IabListAdapter;
import app.billing.iab2.InternetCheckClickListener;
import app.billing.iab2.ManageSubscriptionsListener;
import app.billing.iab2.RefreshTimerTask;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.TIabBroadcastReceiver;
import com.milerio.android.vending.billing.TIabException;

import java.util.List;
import java.util.Timer;

/**
 * The product list: the store's products and the MOAS licence row. A product is bought with a tap,
 * the licence row takes an activation key.
 */
public class IabListActivity extends IabListActivity_Base
        implements BillingHost, IabListener, LoaderManager.LoaderCallbacks<List>, AdapterView.OnItemClickListener {

    public IabListAdapter adapter;
    public TIabBroadcastReceiver receiver;
    public Timer timer;

    public ProgressBar progress;
    public TextView messageView;
    public Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commons_activity_iab_list);

        // The model gets the activity, the billing environment and a BillingManager hosted by this
        // activity before any refresh uses them.
        model.activity = this;
        model.manager = IabEnvironment.getInstance();
        model.service = new BillingManager(model.manager, this);

        adapter = new IabListAdapter(this);
        ListView list = (ListView) findViewById(R.id.commons_billing_iab_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        progress = (ProgressBar) findViewById(R.id.commons_billing_iab_progress);
        messageView = (TextView) findViewById(R.id.commons_billing_iab_txtMessage);
        retryButton = (Button) findViewById(R.id.commons_billing_iab_btnRetry);
        retryButton.setOnClickListener(new InternetCheckClickListener(this));
        findViewById(R.id.commons_billing_iab_btnManage).setOnClickListener(new ManageSubscriptionsListener(this));

        receiver = new TIabBroadcastReceiver(this, this);
        // The receiver is registered before reloadItems, so billing broadcasts sent while the
        // first refresh runs already reach this activity.
        receiver.register();
        // Loader id 0 is the one that onAction later fetches with getLoader(0).
        getLoaderManager().initLoader(0, null, this);
        reloadItems(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer = new Timer();
        // First run after 1 s, then every 1 s. The timer exists only between onResume and onPause.
        timer.schedule(new RefreshTimerTask(this), 1000L, 1000L);
    }

    @Override
    protected void onPause() {
        // A cancelled Timer cannot be reused; onResume creates a new one.
        timer.cancel();
        timer = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with register in onCreate.
        receiver.unregister();
        super.onDestroy();
    }

    /**
     * Loads the products again; with reload the purchases are read from the store first.
     */
    public void reloadItems(boolean reload) {
        // With enabled false and the error cleared, updateView shows progress and hides retry
        // until onMessage or a non-refresh action arrives.
        model.enabled = false;
        model.errorText = "";
        updateView(true);
        model.refresh(reload);
    }

    @Override
    public void updateView(boolean loading) {
        // Progress also shows while not loading if the model is disabled. For example, after
        // reloadItems the progress bar stays until a result enables the model.
        progress.setVisibility(loading || !model.enabled ? View.VISIBLE : View.GONE);
        // An error is any non-empty errorText; reloadItems clears it with "".
        boolean error = !TextUtils.isEmpty(model.errorText);
        messageView.setText(error ? model.errorText : model.message);
        retryButton.setVisibility(error ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PurchaseEntry entry = (PurchaseEntry) adapter.getItem(position);
        // Only a SKU that is not yet owned starts a purchase, so taps on owned SKUs do nothing.
        // The MOAS row opens the activation key dialog.
        if (entry.type == ItemType.SKU && !entry.purchase.owned) {
            try {
                model.service.launchPurchaseFlow(entry.purchase);
            } catch (TIabException e) {
                // A failed launch is shown like a billing error, which also enables the screen.
                onMessage(e.getMessage());
            }
        } else if (entry.type == ItemType.MOAS) {
            ActivationKeyDialogFragment dialog = new ActivationKeyDialogFragment();
            // The dialog reports the entered key back to this host.
            dialog.host = this;
            dialog.show(getFragmentManager(), "activation");
        }
    }

    //==============================================================================================
    // billing events

    @Override
    public void onMessage(String message) {
        model.enabled = true;
        model.errorText = message;
        updateView(false);
    }

    @Override
    public void onAction(IabAction action) {
        switch (action) {
            case OWNED_ITEMS_LOADED:
            case PURCHASES_UPDATED:
            case PURCHASE_ACKNOWLEDGED:
            case PURCHASE_CONSUMED:
                // the owned marks of the products change
                model.refresh(false);
                break;
            default:
                // Any other action ends the waiting state and makes loader 0 load its rows again.
                model.enabled = true;
                getLoaderManager().getLoader(0).onContentChanged();
                updateView(false);
                break;
        }
    }

    //==============================================================================================
    // list loader

    @Override
    public Loader<List> onCreateLoader(int id, Bundle args) {
        return new IabItemsLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List> loader, List items) {
        // Clearing first means the loader's list replaces the rows instead of adding to them.
        adapter.clear();
        adapter.addAll(items);
    }

    @Override
    public void onLoaderReset(Loader<List> loader) {
        // The adapter keeps no rows from a loader that was reset.
        adapter.clear();
    }
}

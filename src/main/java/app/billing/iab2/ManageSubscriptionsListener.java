/*
 * Opens the store's subscription management page. It picks the last purchase marked owned among
 * the BillingManager's purchases. With its SKU, the page is opened for that SKU and this app's
 * package; without one, the general subscriptions page is opened.
 */
package app.billing.iab2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.billing.ProductPurchase;

import com.android.billingclient.api.SkuDetails;

import com.milerio.android.vending.billing.activity.IabListActivity;

import java.util.ArrayList;

public final class ManageSubscriptionsListener implements View.OnClickListener {
    public final IabListActivity activity;

    public ManageSubscriptionsListener(final IabListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final IabListActivity activity = this.activity;
        final String packageName = activity.getPackageName();
        String sku = null;
        SkuDetails selected = null;
        // Later owned purchases overwrite earlier ones, so the last owned purchase in list order
        // is chosen.
        for (final ProductPurchase purchase : (ArrayList<ProductPurchase>) activity.model.service.getPurchases()) {
            if (purchase.owned) {
                // ProductPurchase is assignable to SkuDetails, so getSku below comes from
                // SkuDetails.
                selected = purchase;
            }
        }
        if (selected != null) {
            sku = selected.getSku();
        }
        Uri uri;
        // A null or empty SKU falls back to the general page; otherwise it fills the sku and
        // package query parameters.
        if (TextUtils.isEmpty(sku)) {
            uri = Uri.parse("https://play.google.com/store/account/subscriptions");
        }
        else {
            uri = Uri.parse(String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", sku, packageName));
        }
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", uri));
        }
        catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}

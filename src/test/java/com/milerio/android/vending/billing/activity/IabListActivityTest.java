package com.milerio.android.vending.billing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import app.billing.ItemType;
import app.billing.PurchaseEntry;

import com.android.billingclient.api.StandInStore;
import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class IabListActivityTest {

    @Before
    public void setUp() {
        StandInStore.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // the host: a device with Google Play services (Robolectric has none)
        ((TApplication) RuntimeEnvironment.getApplication()).getBilling().playServicesAvailable = true;
    }

    @Test
    public void listsTheFullVersionAndAPurchaseEndsUnpaid() {
        ActivityController<IabListActivity> controller = Robolectric.buildActivity(IabListActivity.class).setup();
        IabListActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.commons_billing_iab_list);
        assertEquals(1, list.getAdapter().getCount());
        PurchaseEntry entry = (PurchaseEntry) list.getAdapter().getItem(0);
        assertEquals(ItemType.SKU, entry.type);
        assertEquals("com.milerio.android.barcodekbd.full", entry.purchase.getSku());
        assertFalse(entry.purchase.owned);

        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.model.service.getPurchases().get(0).owned);
        assertFalse(activity.model.manager.isPurchased());
        assertEquals(-1L, activity.model.manager.licenseRecord.getStatus());
        controller.pause().stop().destroy();
    }
}

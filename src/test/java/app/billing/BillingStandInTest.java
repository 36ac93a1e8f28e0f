/*
 * Checks that an in-app purchase whose signature does not verify is turned away by the app's
 * billing layer. setUp clears StandInStore, runs AsyncTask work inline and registers a
 * TIabBroadcastReceiver whose listener collects every message into errors. The test places one
 * unacknowledged purchase in StandInStore, loads purchases and drains the main looper. It then
 * expects the verification-failed string as the first message, no purchased SKUs and no
 * acknowledged purchases. After validation the license status must be -1 and the app unlicensed.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.TIabBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BillingStandInTest {

    private TApplication app;
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() {
        StandInStore.reset();
        // Runnable::run executes each background task on the calling thread, so loadPurchases has
        // done its work by the time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (TApplication) RuntimeEnvironment.getApplication();
        new TIabBroadcastReceiver(app, new IabListener() {
            @Override
            public void onMessage(String message) {
                errors.add(message);
            }

            @Override
            public void onAction(IabAction action) {
            }
        }).register();
    }

    @After
    public void tearDown() {
        // Cleared again because StandInStore is used through static calls, so an owned purchase
        // would otherwise remain for the next test.
        StandInStore.reset();
    }

    @Test
    public void purchaseWithoutVerifiableSignatureIsRejected() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        StandInStore.own(BillingClient.SkuType.INAPP, new Purchase(
                "{\"productId\":\"com.milerio.android.barcodekbd.full\",\"purchaseToken\":\"t1\","
                        + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"acknowledged\":false}",
                "c2lnbmF0dXJl"));

        app.getBilling().loadPurchases();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.commons_billing_license_msg_ERR_VERIFICATION_FAILED), errors.get(0));
        assertTrue(app.getBilling().getOwnedItemsCache().getPurchasedSkus().isEmpty());
        assertTrue(app.getBilling().acknowledgedPurchases.isEmpty());
        app.licenseConfig.startValidation();
        assertEquals(-1L, app.getBilling().licenseRecord.getStatus());
        assertFalse(app.getLicenseChecker().isLicensed());
    }
}

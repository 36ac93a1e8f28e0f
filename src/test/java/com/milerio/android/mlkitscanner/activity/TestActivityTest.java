/*
 * Checks the demo screen that launches the ML Kit barcode scanner: the defaults button starts
 * ScannerActivity with no extras, the other button passes the checked select mode, and the
 * scanner's answer is shown as text. The scanner half builds a real ScannerActivity from the
 * started Intent, reports and taps two barcodes with ScannerActivityTest's helpers, and hands the
 * result back through receiveResult.
 */
package com.milerio.android.mlkitscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.TextView;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /** The buttons start the scanner with the checked mode or with no extras; the scanner's answer is shown. */
    @Test
    public void buttonsStartTheScannerAndItsBarcodesAreShown() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)).setup().get();

        activity.findViewById(R.id.TestActivity_btnTestScannerActivityWithDefaults).performClick();
        ShadowActivity.IntentForResult defaults = shadowOf(activity).getNextStartedActivityForResult();
        // Both buttons start the scanner with request code 1.
        assertEquals(1, defaults.requestCode);
        assertEquals(ScannerActivity.class.getName(), defaults.intent.getComponent().getClassName());
        // getExtras is null, meaning no extras Bundle at all rather than an empty one.
        assertNull(defaults.intent.getExtras());

        // The radio button is checked before the second button reads the selected mode.
        activity.findViewById(R.id.TestActivity_rbMultiMode).performClick();
        activity.findViewById(R.id.TestActivity_btnTestScannerActivity).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals("SELECT_MODE_MULTIPLE", started.intent.getStringExtra("com.milerio.android.mlkitscanner.SELECT_MODE"));

        // The scanner screen, started with that intent, returns the two barcodes tapped in multiple mode.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, started.intent).setup().get();
        ScannerActivityTest.detect(scanner, ScannerActivityTest.barcode("A", new Rect(0, 0, 100, 100)),
                ScannerActivityTest.barcode("B", new Rect(300, 300, 400, 400)));
        // The taps hit the centres of A's box (0 to 100) and B's box (300 to 400), in that order.
        ScannerActivityTest.tap(scanner.views.overlay, 50, 50);
        ScannerActivityTest.tap(scanner.views.overlay, 350, 350);
        // In multiple mode, back is what finishes the scanner with the tapped barcodes.
        scanner.onBackPressed();
        // receiveResult finds the request code recorded for started.intent and delivers the
        // scanner's result code and Intent to the demo activity.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // The shown text lists the values in tap order, as in "[A, B]".
        assertEquals("[A, B]", ((TextView) activity.findViewById(R.id.TestActivity_txtScannerResult)).getText().toString());
    }
}

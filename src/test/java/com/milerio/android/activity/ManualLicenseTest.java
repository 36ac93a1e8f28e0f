package com.milerio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import app.license.validation.LicenseState;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManualLicenseTest {

    @Test
    public void codeEnteredInTheDemoBuildIsNotALicence() {
        ManualLicense activity = Robolectric.buildActivity(ManualLicense.class).setup().get();
        ((EditText) activity.findViewById(R.id.manual_license_edCode)).setText("ABCD-1234");

        activity.findViewById(R.id.manual_license_btExecute).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String expected = activity.getString(R.string.commons_manual_license_msg_license_unknown, "No license available");
        assertEquals(expected, activity.successMessage);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(expected, shadowOf(activity).getResultIntent().getStringExtra("licenseDetail"));
        TApplication app = (TApplication) RuntimeEnvironment.getApplication();
        assertEquals(LicenseState.MISSING, app.licenseConfig.getState());
        // the purchase record stays bound to the billing environment
        assertEquals(app.getBilling(), app.getBilling().licenseRecord.owner);
    }
}

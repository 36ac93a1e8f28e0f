/*
 * Test screen with two buttons that start the scanner through listener objects given this
 * activity. It prints the barcode result list returned under request code 1 and keeps a
 * select-mode string set from radio buttons.
 */
package com.milerio.android.mlkitscanner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.mlkit.scanner.ui.demo.StartScannerListener;
import app.mlkit.scanner.ui.demo.StartScannerWithDefaultsListener;

import com.milerio.android.barcodekbd.demo.R;

import scanner.barcode.camera.MlkitBarcodeResult;

import java.util.ArrayList;

public class TestActivity extends AppCompatActivity {
    /**
     * One of four mode strings, defaulting to single. It is public, so other objects can read it.
     */
    public String selectMode;

    public TestActivity() {
        this.selectMode = "SELECT_MODE_SINGLE";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_test);
        Button scanButton = (Button)this.findViewById(R.id.TestActivity_btnTestScannerActivity);
        scanButton.setOnClickListener(new StartScannerListener(this));
        // The same local variable is reused for the second button.
        scanButton = (Button)this.findViewById(R.id.TestActivity_btnTestScannerActivityWithDefaults);
        scanButton.setOnClickListener(new StartScannerWithDefaultsListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a data intent is handled.
        if (requestCode == 1 && data != null && resultCode == RESULT_OK) {
            TextView scanResultTextView = (TextView)this.findViewById(R.id.TestActivity_txtScannerResult);
            // Read from the result intent under the scan result key. The text view shows the
            // list's toString output.
            ArrayList<MlkitBarcodeResult> scanResult = data.getParcelableArrayListExtra("com.milerio.android.mlkitscanner.SCAN_RESULT");
            scanResultTextView.setText(scanResult.toString());
        }

    }

    /**
     * Handles a radio button in the mode group. Only a checked button changes the mode, and any id
     * other than the three listed selects single mode.
     */
    public void onSelectModeChanged(View view) {
        // The cast requires that the view passed in is a RadioButton.
        if (((RadioButton)view).isChecked()) {
            if (view.getId() == R.id.TestActivity_rbFirstMode) {
                this.selectMode = "SELECT_MODE_FIRST";
            } else if (view.getId() == R.id.TestActivity_rbMultiMode) {
                this.selectMode = "SELECT_MODE_MULTIPLE";
            } else if (view.getId() == R.id.TestActivity_rbFirstSingleMode) {
                this.selectMode = "SELECT_MODE_FIRST_SINGLE";
            } else {
                this.selectMode = "SELECT_MODE_SINGLE";
            }

        }
    }
}

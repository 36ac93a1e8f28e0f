package app.mlkit.scanner.ui.demo;

import android.content.Intent;
import android.view.View;

import com.milerio.android.mlkitscanner.activity.TestActivity;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

/**
 * The test screen's second button: starts the ML Kit scanner for request code 1 without extras,
 * so the scanner's own defaults apply.
 */
public class StartScannerWithDefaultsListener implements View.OnClickListener {

    private final TestActivity activity;

    public StartScannerWithDefaultsListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, ScannerActivity.class), 1);
    }
}

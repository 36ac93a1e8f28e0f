package app.mlkit.scanner.ui.demo;

import android.content.Intent;
import android.view.View;

import com.milerio.android.mlkitscanner.activity.TestActivity;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

/**
 * The test screen's first button: starts the ML Kit scanner for request code 1 with the select
 * mode of the screen's checked radio button.
 */
public class StartScannerListener implements View.OnClickListener {

    private final TestActivity activity;

    public StartScannerListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ScannerActivity.class);
        intent.putExtra("com.milerio.android.mlkitscanner.SELECT_MODE", activity.selectMode);
        activity.startActivityForResult(intent, 1);
    }
}

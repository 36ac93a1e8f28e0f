package com.milerio.android.barcodekbd.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.password.setup.BarcodeIntentFilter;
import app.password.setup.CameraConfiguration;
import app.password.setup.ScanTarget;
import app.scan.data.ScanData;
import app.resolver.IntentItem;

import com.milerio.android.barcodekbd.demo.R;

/**
 * Abstract activity for scanner interfaces which shows the demo dialog
 * before the scanner is used.
 *
 * @see IntentItem
 */
public abstract class AbstractScanDeviceActivity extends DemoJammerActivity implements View.OnClickListener
{
	/** Saved state key: demo finished */
	private static final String PARAM_DEMO_FINISHED = "PARAM_DEMO_FINISHED";

	/** Demo mode flag */
	public boolean demoMode;
	/** Demo finished flag */
	public boolean demoFinished;

	/** The scanner or <code>null</code> */
	public IntentItem getScanner()
	{
		// Returns null by default, so canShowDemoDialog shows the install layout and never the
		// demo dialog unless a subclass returns a scanner.
		return null;
	}
	
    @Override
    public boolean canShowDemoDialog()
    {
    	// With no scanner, the install layout is shown and no demo dialog. With a scanner in demo
    	// mode, true shows the dialog and demoFinished stays false until sendReturnResult runs.
    	// Otherwise the scanner is handed over at once.
    	final IntentItem scanner = getScanner();
        if (scanner == null)
        {
			findViewById(R.id.barcode_scanner_layout).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.barcode_scanner_install)).setOnClickListener(this);
			demoFinished = true;
        }
        else
        {
        	if (demoMode)
        	{
        		demoFinished = false;
        		return true;
        	}
			onScannerAvailable();
			demoFinished = true;
        }
    	return false;
    }

    @Override
    public void sendReturnResult()
    {
    	// This replaces the base broadcast: ending the demo only marks it finished and hands the
    	// scanner to the subclass.
    	demoFinished = true;
    	onScannerAvailable();
    }

    @Override
    public void restoreDemoState(Bundle savedInstanceState)
    {
		// Without a bundle both flags are false. A bundle that lacks the finished key counts as
		// finished.
		demoMode = savedInstanceState != null && savedInstanceState.getBoolean("demo",false);
        demoFinished = savedInstanceState != null && savedInstanceState.getBoolean(PARAM_DEMO_FINISHED, true);
        // The base class restores its own fields from the same bundle; the base onCreate passes
        // either saved state or the intent extras.
        super.restoreDemoState(savedInstanceState);
    }
    
    @Override
    public boolean shouldFinishOnCancel()
    {
    	// Returning false keeps the activity open after the positive button, so the scanner
    	// remains usable once the demo ends.
    	return false;
    }

    /** Scanner is available */
    public abstract void onScannerAvailable();
    
    /**
     * Called when the scanner should be installed.
     * @param view
     */
    @Override
    public void onClick(View view) 
    {
		// The market URI comes from a string resource, and the activity finishes right after
		// starting the store.
		final Uri uri = Uri.parse(getString(R.string.barcode_scanner_market_uri));
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		finish();
    }

    /** The pending result, delivered in {@link #onDestroy()} */
    public ScanData pendingResult = null;

	/**
	 * Deliver the scan result now or keep it until {@link #onDestroy()}.
	 * @param result The scan result to deliver
	 * @param deliverNow <code>true</code> to deliver the result now
	 */
	public void deliverResult(ScanData result, boolean deliverNow)
	{
		// Only one result is held; a later deferred call replaces an earlier one.
		if (!deliverNow)
		{
			pendingResult = result;
			return;
		}

		// Cleared before sending, so onDestroy does not deliver the same result a second time.
		pendingResult = null;
		final Intent intent = new Intent(BarcodeIntentFilter.ACTION_BARCODE_SCANNED);
		intent.putExtra(BarcodeIntentFilter.EXTRA_SCAN_DATA, result);
		// The device type is always SCANWRAPPER, whatever scanner subclass sends the result.
		intent.putExtra(BarcodeIntentFilter.EXTRA_DEVICE_TYPE, ScanTarget.SCANWRAPPER);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// Ensure camera configuration is available
		CameraConfiguration.getInstance();
    }
    
    @Override
	public void onDestroy()
	{
		// A result still held here is sent after super.onDestroy, and only if one is pending.
		super.onDestroy();
		
		// Deliver a pending result
		if (pendingResult != null)
			deliverResult(pendingResult, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The "demo" key must match the one read in restoreDemoState.
		outState.putBoolean("demo", demoMode);
		outState.putBoolean(PARAM_DEMO_FINISHED, demoFinished);
        // The base class adds dialog, destination, wait time and progress to the same bundle.
        super.onSaveInstanceState(outState);
	}
}

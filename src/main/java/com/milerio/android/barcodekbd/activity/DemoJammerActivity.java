package com.milerio.android.barcodekbd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.identity.AppConfig;
import app.license.AppUtils;
import app.support.AppRatingHelper;
import app.scan.ui.BuyDemoLinkSpan;
import app.scan.ui.ExitDemoLinkSpan;
import app.scan.ui.HelpDemoLinkSpan;
import app.scan.ui.JammerIntentFilter;
import app.scan.ui.ProgressTaskDialog;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.activity.IabListActivity;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Objects;

/** Demo jammer */
public class DemoJammerActivity extends Activity
		implements DialogInterface.OnClickListener, OnClickButtonListener
{
	/** Extension of the activity intent action for initiating the demo jammer activity */ 
	public static final String actionReturnResult = AppUtils.formatName(DemoJammerActivity.class, "ACTION_RETURN_RESULT");
			
	/** Activity param: demo dialog */
	private static final String PARAM_DIALOG = "PARAM_DIALOG";
	/** Activity param: demo destination */
	private static final String PARAM_DESTINATION = "PARAM_DESTINATION";
	/** Activity param: demo wait time */
	private static final String PARAM_WAITTIME = "PARAM_WAITTIME";
	/** Activity param: progress value */
	private static final String PARAM_PROGRESS = "PARAM_PROGRESS";

	/** Result extra: return result */
	private static final String EXTRA_RETURN_RESULT = "RETURN_RESULT";
	/** Result extra: return destination */
	private static final String EXTRA_RETURN_DESTINATION = "RETURN_DESTINATION";
	/** Destination not set */
	private static final int DESTINATION_NONE = -1;

	/** Activity param: demo dialog id - not set */
	private static final int PARAMID_NONE = 0;
	/** Activity param: demo dialog id - no scanner installed */
	private static final int PARAMID_NO_SCANNER = PARAMID_NONE + 1;
	/** Activity param: demo dialog id - Arbor Gladius V */
	private static final int PARAMID_ARBOR_GLADIUS_V = PARAMID_NO_SCANNER + 1;
	/** Activity param: demo dialog id - HSM scanner */
	private static final int PARAMID_HSM_SCANNER  = PARAMID_ARBOR_GLADIUS_V + 1;
	/** Activity param: demo dialog id - Rate your app */
	private static final int PARAMID_RATE_APP = PARAMID_HSM_SCANNER + 1;

	/** Progress dialog with counting values */
    public ProgressTaskDialog progressDialog = null;

    /** Dialog type - One of the <code>PARAMID_XYZ</code> constants */
    public int dialogType;
    /** Destination to display after the demo dialog is choosen */
    public int destination;
    /** Wait time to show the demo dialog */
    public int waitTime;
    /** Progress value */
    public int progress;
    /** Demo dialog pending to show by {@link #onWindowFocusChanged(boolean)} */
    public boolean dialogPending = false;

	/**
	 * -1 finishes the activity. Every other value ends the demo through sendReturnResult.
	 */
	@Override
	public void onClickButton(int result)
	{
		switch (result)
		{
			case -1:
				finish();
				break;
	
			default:
				sendReturnResult();
				break;
		}
	}
	
	/**
	 * Can the demo dialog be displayed?
	 * @return <code>true</code> if the demo dialog can be shown
	 */
    public boolean canShowDemoDialog()
    {
    	return true;
    }
    
    /**
     * The user wait timeout is over.
     * The activity result must be sent to the calling activity.
     */    
    public void sendReturnResult() 
    {
		final int flags = JammerIntentFilter.FLAG_NONE;
		// The result is always RESULT_OK. A destination is added only when one is set, and
		// receivers treat a missing one as canceled.
		final Intent intent = new Intent(actionReturnResult);
		intent.putExtra(EXTRA_RETURN_RESULT, Activity.RESULT_OK);
		// Is set -> set the destination extra - is unset -> later result set to "canceled"
		if (destination != DESTINATION_NONE) 
			intent.putExtra(EXTRA_RETURN_DESTINATION, destination);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Restore internal demo state (dialog, destination, waitTime, progress)
     * from given bundle.
     *
     * @param savedInstanceState The bundle or null to restore default values
     */
    public void restoreDemoState(Bundle savedInstanceState)
    {
		// The same keys are also read from the launching intent's extras. A bundle without
		// PARAM_DIALOG yields PARAMID_NONE, while a null bundle yields PARAMID_NO_SCANNER.
		if (savedInstanceState == null)
		{
			// Default value: Set dialog, destination, waitTime, progress
			dialogType = PARAMID_NO_SCANNER; destination = DESTINATION_NONE; waitTime = 5; progress = 0;
		} else
		{
			// Restore value: Set dialog, destination, waitTime, progress
			dialogType = savedInstanceState.getInt(PARAM_DIALOG, PARAMID_NONE);
			destination = savedInstanceState.getInt(PARAM_DESTINATION, DESTINATION_NONE);
			waitTime = savedInstanceState.getInt(PARAM_WAITTIME, 5);
			progress = savedInstanceState.getInt(PARAM_PROGRESS, 0);
		}

		// Validate the dialog
    	switch (dialogType)	{
    	case PARAMID_NO_SCANNER:
    	case PARAMID_ARBOR_GLADIUS_V:
    	case PARAMID_HSM_SCANNER:
    	case PARAMID_RATE_APP:
    		break;
    	// Unknown ids become PARAMID_NONE, which onWindowFocusChanged handles with the default
    	// demo dialog.
    	default:
    		dialogType = PARAMID_NONE;
    	}
    }

    /** Finish should be processed after the positive button [DialogInterface.BUTTON_POSITIVE] */
    public boolean shouldFinishOnCancel()
    {
    	// The positive button closes the activity after sending the result unless a subclass
    	// returns false.
    	return true;
    }
    
    public final boolean openBulkPurchase()
	{
		final Intent purchaseIntent = new Intent(Intent.ACTION_VIEW);
		purchaseIntent.setData(Uri
				.parse(getApplicationContext().getString(R.string.commons_dialog_demo_buy_bulk)));

		try
		{
			startActivity(purchaseIntent);
		} catch (ActivityNotFoundException e)
		{
			// No handler for the bulk purchase URI gives false without a message, so the activity
			// stays open.
			return false;
		}

		return true;
	}
	
    public final boolean openIabStore()
	{
		// When offline, a toast is shown and false keeps the activity open.
		if (AppUtils.isNetworkConnected(getApplicationContext()))
		{
			final Intent iabListaIntent = new Intent(getApplicationContext(), IabListActivity.class);
			iabListaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(iabListaIntent);
		} else
		{
			Toast.makeText(getApplicationContext(), R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
	
    public final boolean openMarketForDemo()
	{
		final Intent marketIntent = new Intent(Intent.ACTION_VIEW);

		marketIntent.setData(Uri.parse(getApplicationContext().getString(
				R.string.demo_buy_google_market_demo)));

		try
		{
			startActivity(marketIntent);
		} catch (final ActivityNotFoundException e)
		{
			Toast.makeText(
					getApplicationContext(),
					getApplicationContext().getString(
							R.string.barcode_scanner_demo_buy_no_market_app), Toast.LENGTH_SHORT)
					.show();

			// When no market app is present, a toast is shown and false keeps the activity open.
			return false;
		}

		return true;
	}

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    	// The store and purchase buttons finish the activity only when their page was actually
    	// opened.
    	boolean finish = false;

    	switch(which)
    	{
    		case DialogInterface.BUTTON_NEGATIVE:
    			finish = openBulkPurchase();
    			break;

    		case DialogInterface.BUTTON_NEUTRAL:
    			finish = ((TApplication) getApplication()).isIabVersion() ? openIabStore() : openMarketForDemo();
    			break;

    		case DialogInterface.BUTTON_POSITIVE:
    			sendReturnResult();
    			finish = shouldFinishOnCancel();
    			break;

    		// Any other value, including a dismiss, finishes the activity.
    		default:
    			finish = true;
    			break;
    	}

    	if (finish)
    		finish();
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialize
		if (savedInstanceState == null)
		{
			// On a fresh start the intent extras act as initial state, so a caller can preset the
			// PARAM_ values.
			final Intent intent = getIntent();
			if (intent != null)
				savedInstanceState = intent.getExtras();
		}
		restoreDemoState(savedInstanceState);
        // The dialog is shown on the first window focus, not here.
        dialogPending = true;
    }

	@Override
	protected void onDestroy()
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The live dialog's progress is saved so a recreated activity resumes the countdown where
		// it stopped.
		if (progressDialog != null)
			progress = progressDialog.getProgress();
		outState.putInt(PARAM_DIALOG, dialogType);
		outState.putInt(PARAM_DESTINATION, destination);
		outState.putInt(PARAM_WAITTIME, waitTime);
		outState.putInt(PARAM_PROGRESS, progress);			
	}

	/** 
	 * Displays the demo dialog once the window has the focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		if(dialogPending && hasFocus) {
			// Cleared before showing, so later focus changes do not open a second dialog; only
			// onCreate sets it again.
			dialogPending = false;
			if (canShowDemoDialog())
			{
				ProgressTaskDialog dialog = null;
				
				String versionName = AppConfig.getInstance().versionName;
				// With the default waitTime of 5, maxProgress is 50, and 50 steps at an interval
				// of 100 add up to 5000.
				int maxProgress = waitTime*10;
				int interval = 100;
				
				switch (dialogType)
				{
	    		// Covers PARAMID_NONE and PARAMID_NO_SCANNER.
	    		default:
					dialog = new ProgressTaskDialog(this, progress, maxProgress, interval);
					dialog.setTitle(versionName);
					if (((TApplication) getApplication()).isIabVersion())
					{
						final String help = getString(R.string.barcode_scanner_demo_buy);
						final String part_1 = getString(R.string.barcode_scanner_demo_iab_part1);
						final String part_3 = getString(R.string.barcode_scanner_demo_iab_part3); 
						final String message = part_1 + help + part_3;
						final SpannableString messageWithSpan = new SpannableString(message);					
						final ExitDemoLinkSpan buySpan = new ExitDemoLinkSpan(this);
						// indexOf takes the first match, so the link lands inside part_1 if part_1
						// contains the same text.
						final int startIndex = message.indexOf(help);
						final int endIndex = startIndex + help.length();
						messageWithSpan.setSpan(buySpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						dialog.setMessage(messageWithSpan);
						dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.barcode_scanner_demo_buy), this);
					}
					else
					{
						final String buy = getString(R.string.barcode_scanner_demo_moas_part2);
						final String help = getString(R.string.barcode_scanner_demo_moas_part4);
						final String part_1 = getString(R.string.barcode_scanner_demo_moas_part1);
						final String part_3 = getString(R.string.barcode_scanner_demo_moas_part3);
						final String moas_google = getString(R.string.barcode_scanner_demo_moas_part5);
						final String message =  part_1 + buy + part_3 + help + moas_google;
						final SpannableString messageWithSpan = new SpannableString(message);					
						final BuyDemoLinkSpan buySpan = new BuyDemoLinkSpan(this);
						final int startIndex = message.indexOf(buy);
						final int endIndex = startIndex + buy.length(); 
						messageWithSpan.setSpan(buySpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						final HelpDemoLinkSpan helpSpan = new HelpDemoLinkSpan(this);
						// If buy and help are equal strings, both spans cover the same range.
						final int startIndex2 = message.indexOf(help);
						final int endIndex2 = startIndex2 + help.length();
						messageWithSpan.setSpan(helpSpan, startIndex2, endIndex2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						dialog.setMessage(messageWithSpan);
						dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.barcode_scanner_demo_moas_google), this);
					}
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.barcode_scanner_demo_continue), this);
					break;
					
	    		case PARAMID_ARBOR_GLADIUS_V:
					dialog = new ProgressTaskDialog(this, progress, maxProgress, interval);
					dialog.setTitle(versionName);
					dialog.setMessage(getString(R.string.barcode_scanner_arbor_gladius_5));
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), this);
					break;
					
	    		case PARAMID_HSM_SCANNER:
					dialog = new ProgressTaskDialog(this, progress, maxProgress, interval);
					dialog.setTitle(versionName);
					dialog.setMessage(getString(R.string.barcode_scanner_hsm_scanner));
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), this);
					break;

	    		// Here dialog stays null, so no countdown runs and progressDialog is null.
	    		// requireNonNull throws if the rating helper was never created.
	    		case PARAMID_RATE_APP:
					final AppRatingHelper ratingHelper = AppRatingHelper.instance;
					Objects.requireNonNull(ratingHelper, "Internal Error: AppRating instance must be created before use!");
					// A weak reference keeps the helper from holding the activity alive.
					ratingHelper.dialogRef = new WeakReference<>(this);
					ratingHelper.recordLaunch(false);
					if (ratingHelper.enabled)
					{
						final AppRate appRate = AppRate.with(this);
						// A dialog is skipped on a finishing activity, since its window can no
						// longer be shown.
						if ((appRate.isDebug() || ratingHelper.shouldShowDialog()) && !isFinishing())
						{
							appRate.showRateDialog(this);
						}
					}
					break;
				}

				// For the rating case this stays null, so onSaveInstanceState keeps the stored
				// progress.
				progressDialog = dialog;
				if (dialog != null)
				{
					// The message view exists only after show(). LinkMovementMethod is then set so
					// the link spans react to taps.
					dialog.show();
					((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
				}
			}

		}
	}
}

/*
 * Adapts the ZXing camera scanner to the app's Scanner interface. prepare copies formats, charset,
 * flash and orientation out of the scanner settings into fields. startScan stores the result
 * handler and launches the capture activity with those fields as extras under request code 49200.
 * onActivityResult turns the reply into a ScanResultList or a failure for that handler, and
 * clearListener resets all of this state. So prepare should run before startScan for the extras to
 * carry values, and the same instance must receive the activity result.
 */
package app.scanner.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import app.license.Scanner;
import app.license.ScannerCapability;
import app.license.ScanImage;
import app.logging.LogManager;
import app.logging.Logger;
import app.preference.BasePreferenceFilter;
import app.preference.DataType;
import app.preference.PreferenceFilter;
import app.scan.ui.ScanResultHandler;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.zxing.BarcodeFormat;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.preference.PreferenceException;
import com.milerio.android.scanwrapper.ScanException;
import com.milerio.android.zxing.activity.CaptureActivityV2;
import com.milerio.zxing.client.android.activity.CameraScannerInternalExtendedPreferences;
import com.mirezo.barcode.reader.zxing.settings.ScannerPreferences;

import java.util.ArrayList;
import java.util.EnumSet;

public class ZxingScannerPlugin implements Scanner {

	/** logger instance */
	public static final Logger log = LogManager.getLogger( "zxi:Scanner" );

	/** listener's reference for scanned results */
	public ScanResultHandler listener;

	/** active bar code formats */
	public ArrayList formats;

	/** default character set */
	public String characterSet;

	/** flash on/off */
	public Boolean flashEnabled;

	/** scan orientation as degrees */
	public Integer orientation;

	public ZxingScannerPlugin( ) {

	}

	@Override
	public String getId( ) {
		return "zxing";
	}

	@Override
	public String getDescription( Context context ) {
		return context.getString( R.string.zxing_generic_zxing_description );
	}

	@Override
	public String getLabel( Context context ) {
		return context.getString( R.string.zxing_generic_zxing_scanner );
	}

	@Override
	public EnumSet getCapabilities( ) {
		return EnumSet.of( ScannerCapability.CAMERA, ScannerCapability.INTERNAL, ScannerCapability.BARCODE );
	}

	@Override
	public String getSummary( Context context ) {
		return null;
	}

	@Override
	public Drawable getIcon( Context context ) {
		return AppCompatResources.getDrawable( context, R.drawable.zxing_icon );
	}

	@Override
	public Intent getSettingsIntent( Context context ) {
		final Intent intent = new Intent( context, CameraScannerInternalExtendedPreferences.class );
		intent.putExtra( "com.milerio.zxing.disable_orientation_preference", false );

		return intent;
	}

	@Override
	public boolean requiresSetup( ) {
		return true;
	}

	@Override
	public PreferenceFilter createSettingsView( Context context ) {
		final BasePreferenceFilter base = new ScannerPreferences( context );
		// Each field registers a preference key with its stored type before the layout resource is
		// attached. If any call throws PreferenceException, the remaining steps are skipped, the
		// message is logged at notice level, and the partly filled filter is still returned.
		try {
			base.addField( ScannerPreferences.CAMERA_SCANNER, DataType.DT_STRING );
			base.addField( ScannerPreferences.BARCODE_1D_LIST, DataType.DT_STRINGSET_API_V11 );
			base.addField( ScannerPreferences.BARCODE_2D_LIST, DataType.DT_STRINGSET_API_V11 );
			base.addField( ScannerPreferences.DEFAULT_CHARSET, DataType.DT_STRING );
			base.addField( ScannerPreferences.REMOVE_SYMBOLOGY_ID, DataType.DT_BOOLEAN );
			base.addField( ScannerPreferences.FLASH_ENABLED, DataType.DT_BOOLEAN );
			base.addField( ScannerPreferences.FLASH_LEGACY_MODE, DataType.DT_BOOLEAN );
			base.addField( ScannerPreferences.SILENT_SCAN, DataType.DT_BOOLEAN );
			base.addField( ScannerPreferences.INVERT_SCAN, DataType.DT_BOOLEAN );
			base.addField( ScannerPreferences.ORIENTATION, DataType.DT_STRING );
			base.addField( ScannerPreferences.BARCODE_SCENE_MODE, DataType.DT_BOOLEAN );
			base.addField( ScannerPreferences.METERING, DataType.DT_BOOLEAN );
			base.addField( ScannerPreferences.EXPOSURE, DataType.DT_BOOLEAN );
			base.addField( ScannerPreferences.AUTO_FOCUS_MODE, DataType.DT_STRING );
			base.addField( ScannerPreferences.AUTO_FOCUS_ENABLED, DataType.DT_BOOLEAN );
			base.addField( ScannerPreferences.AUTO_FOCUS_DELAY, DataType.DT_LONG );
			base.addField( ScannerPreferences.CONTINUOUS_FOCUS, DataType.DT_BOOLEAN );
			base.addField( ScannerPreferences.BATCH_ENABLED, DataType.DT_BOOLEAN );
			base.addField( ScannerPreferences.BATCH_PAUSE, DataType.DT_LONG );

			base.registerResourceFile( R.xml.camera_scanner_internal_activity );
		} catch ( PreferenceException pE ) {
			BasePreferenceFilter.getLogger( ).logNotice( pE.getMessage( ) );
		}

		return base;
	}

	@Override
	public boolean isSelectable( ) {
		return true;
	}

	@Override
	public void prepare( Context context, Object pref ) {

		// pref must be the scanner settings, otherwise this cast throws ClassCastException.
		app.barcode.scanner.ScannerPreferences scannerSettings = ( app.barcode.scanner.ScannerPreferences )pref;

		scannerSettings.applyAll( );

		// get scanner preference parameter
		formats = new ArrayList( scannerSettings.getFormats( ) );
		characterSet = scannerSettings.getDefaultCharset( );
		flashEnabled = scannerSettings.isFlashEnabled( );
		// Falls back to the default string resource when no orientation is stored.
		orientation = Integer.valueOf( scannerSettings.settings.getStringResource( ScannerPreferences.ORIENTATION, R.string.zxing_preferences_orientation_default ) );

	}

	@Override
	public void startScan( Context context, Object pref, ScanResultHandler callback ) {

		// A null callback keeps the previous listener. If there has never been one, the method
		// returns without starting any activity.
		if ( callback != null ) {
			listener = callback;
		}

		if ( listener == null ) {
			log.logDebug( "ScanResultEventListener is null, aborting.." );
			return;
		}

		// The context must be an Activity, or the cast below throws ClassCastException. The reply
		// arrives in that Activity and is meant to be passed to onActivityResult with the same
		// request code.
		Intent intent = new Intent( context, CaptureActivityV2.class );
		intent.putExtra( "com.milerio.android.zxing.BARCODE_FORMATS", formats );
		intent.putExtra( "com.milerio.android.zxing.CHARACTER_SET", characterSet );
		intent.putExtra( "com.milerio.android.zxing.ENABLE_FLASH_AT_START", flashEnabled );
		intent.putExtra( "com.milerio.android.zxing.ORIENTATION", orientation );
		// 49200: request code of the scan activity
		( ( Activity )context ).startActivityForResult( intent, 49200 );
	}

	@Override
	public boolean onActivityResult( int requestCode, int resultCode, Intent intent ) {

		// The return value tells the caller whether this plugin consumed the result: true for code
		// 49200, false for any other code.
		final ScanResultHandler eventListener = listener;
		if ( eventListener == null ) {
			log.logFatal( "No ScanResultEventListener is available", new Throwable( ) );
			// Without a handler, the reply is dropped but a 49200 reply is still claimed as
			// handled.
			return ( requestCode == 49200 );
		}

		// Outcomes for code 49200: RESULT_OK with data holding both text and format gives success;
		// RESULT_OK with data missing either gives onScanFailed; RESULT_OK with no intent gives
		// abortScan; any other result code, e.g. RESULT_CANCELED, gives onScanFailed.
		if ( requestCode == 49200 && resultCode == Activity.RESULT_OK ) {

			if ( intent != null ) {

				final String value = intent.getStringExtra( "com.milerio.android.zxing.SCAN_RESULT" );

				final BarcodeFormat format = ( BarcodeFormat )intent.getSerializableExtra( "com.milerio.android.zxing.SCAN_FORMAT" );

				final ScanImage image = intent.getParcelableExtra( "com.milerio.android.zxing.SCAN_IMAGE" );

				// A reply lacking text or format counts as a failure; the image may be null.
				if ( value != null && format != null ) {
					eventListener.onScanSuccess( new ScanResultList( this, value, format, image ) );
				} else {
					eventListener.onScanFailed( new ScanException( "Scanner returned no data" ) );
				}

			} else {

				eventListener.abortScan( );
			}

		} else if ( requestCode == 49200 ) {
			eventListener.onScanFailed( new ScanException( "Scanner returned no data" ) );
		} else {
			// Replies to other request codes are left for other handlers and do not touch the
			// listener.
			return false;
		}

		return true;

	}

	@Override
	public void clearListener( ) {
		// Clears every field set by prepare and startScan, so the next scan needs prepare again to
		// send values and a non-null callback to proceed.
		this.listener = null;
		formats = null;
		characterSet = null;
		flashEnabled = null;
		orientation = null;

	}

}

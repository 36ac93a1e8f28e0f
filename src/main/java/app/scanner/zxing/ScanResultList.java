/*
 * Wraps one decoded barcode as a single-element list. The constructor keeps the raw text, the
 * ZXing format, the image and the plugin that produced them, maps the ZXing format to the matching
 * ScanFormat constant, and adds one ScanResult built from these.
 */
package app.scanner.zxing;

import app.license.ScanFormat;
import app.license.ScanImage;
import app.license.ScanResult;
import app.license.TextValue;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;

public class ScanResultList extends ArrayList {

	/** scanned data */
	public final String scanResult;

	/** scanned format */
	public final BarcodeFormat format;

	/** scan image */
	public final ScanImage image;

	/** scanner that delivered the result */
	public final ZxingScannerPlugin plugin;

	public ScanResultList( ZxingScannerPlugin plugin, String scanResult, BarcodeFormat format, ScanImage image ) {
		super( );
		this.plugin = plugin;
		this.scanResult = scanResult;
		this.format = format;
		this.image = image;

		ScanFormat scanFormat;
		if ( format == BarcodeFormat.PDF_417 ) {
			// exception: the scan format name of PDF_417 has no underscore
			scanFormat = ScanFormat.valueOf( "FORMAT_PDF417" );
		} else {
			// The constant name is built by prefixing, e.g. QR_CODE gives FORMAT_QR_CODE. A format
			// with no matching constant makes valueOf throw IllegalArgumentException, and a null
			// format throws NullPointerException here.
			scanFormat = ScanFormat.valueOf( "FORMAT_" + this.format.toString( ) );
		}
		// The text is tagged with whatever characterSet the plugin holds at this moment, which is
		// null once clearListener has run.
		ScanResult result = new ScanResult( new TextValue( this.scanResult, this.plugin.characterSet ), scanFormat, this.image );
		this.add( result );

	}

}

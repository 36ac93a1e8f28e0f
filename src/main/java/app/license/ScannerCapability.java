package app.license;

public enum ScannerCapability {

	CAMERA,
	NFC,
	HARDWARE,
	INTERNAL,

	EXTERNAL,        // The scanner is an external application
	BARCODE,

	OCR;
}

/*
 * Enumerates what a scan result can hold: barcode symbologies, plus OCR, NFC and an unknown value.
 * Each constant is tied to a string resource. A value crosses a Parcel as its ordinal:
 * writeToParcel writes the number and ScanFormatCreator maps it back through values(). Both sides
 * therefore depend on the same constant order.
 */
package app.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.android.barcodekbd.demo.R;

public enum ScanFormat implements Parcelable {
    FORMAT_OCR(R.string.scanwrapper_scanresultformat_ocr),
    FORMAT_NFC(R.string.scanwrapper_scanresultformat_nfc),
    FORMAT_UNKNOWN(R.string.scanwrapper_scanresultformat_unknown),

    FORMAT_AZTEC(R.string.scanwrapper_scanresultformat_aztec),
    FORMAT_CODABAR(R.string.scanwrapper_scanresultformat_codabar),
    FORMAT_CODE_128(R.string.scanwrapper_scanresultformat_code_128),
    FORMAT_CODE_39(R.string.scanwrapper_scanresultformat_code_39),
    FORMAT_CODE_93(R.string.scanwrapper_scanresultformat_code_93),
    FORMAT_DATA_MATRIX(R.string.scanwrapper_scanresultformat_data_matrix),
    FORMAT_EAN_13(R.string.scanwrapper_scanresultformat_ean_13),
    FORMAT_EAN_8(R.string.scanwrapper_scanresultformat_ean_8),
    FORMAT_ITF(R.string.scanwrapper_scanresultformat_itf),
    FORMAT_PDF417(R.string.scanwrapper_scanresultformat_pdf417),
    FORMAT_QR_CODE(R.string.scanwrapper_scanresultformat_qr_code),
    FORMAT_UPC_A(R.string.scanwrapper_scanresultformat_upc_a),
    FORMAT_UPC_E(R.string.scanwrapper_scanresultformat_upc_e),
    FORMAT_RSS_14(R.string.scanwrapper_scanresultformat_rss_14),
    FORMAT_RSS_EXPANDED(R.string.scanwrapper_scanresultformat_rss_expanded),
    FORMAT_UPC_EAN_EXTENSION(R.string.scanwrapper_scanresultformat_upc_ean_extension),
    FORMAT_MAXICODE(R.string.scanwrapper_scanresultformat_maxicode);

    /**
     * Android looks up this static field by name when it rebuilds a ScanFormat from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new ScanFormatCreator();

    ScanFormat(int num) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the ordinal is written, so adding or reordering constants changes what a parcelled
        // number decodes to. FORMAT_UNKNOWN, for example, travels as 2.
        parcel.writeInt(this.ordinal());
    }
}

/*
 * Hands the NFCService instance itself to clients that bind from the same process.
 */
package app.nfc.service;

import android.os.Binder;

import com.milerio.android.nfcscanner.service.NFCService;

public class LocalBinder extends Binder {

    public final NFCService service;

    public LocalBinder(NFCService service) {
        this.service = service;
    }

}

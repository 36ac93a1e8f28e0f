package app.password.setup;

import android.content.Context;
import android.content.Intent;

import app.resolver.IntentItem;

import com.milerio.android.barcodekbd.activity.ScanDeviceWrapperActivity;

/**
 * A scanner of the registry, named by its id, as something the scanner screen can launch.
 */
public class ScanEntry implements IntentItem {

    public final Context context;

    public final String id;

    public ScanEntry(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    /**
     * The scanner screen set to run this scanner.
     */
    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, ScanDeviceWrapperActivity.class).putExtra("SCANNER_ID", id);
    }

    @Override
    public String getKey() {
        return id;
    }
}

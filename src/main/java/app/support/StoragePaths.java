/*
 * Holds the external storage root and a download path derived from it as root plus /Download,
 * which DownloadStoragePaths may replace.
 */
package app.support;

import android.os.Environment;

public class StoragePaths {

    public static StoragePaths instance;

    public String externalDirectory;
    public String downloadDirectory;


    public StoragePaths() {
        this.externalDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Example: a root of /storage/emulated/0 gives /storage/emulated/0/Download.
        this.downloadDirectory = this.externalDirectory + "/Download";

    }



}

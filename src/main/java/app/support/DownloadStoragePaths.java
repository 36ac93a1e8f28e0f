/*
 * Extends StoragePaths by swapping the guessed download path for the public Downloads directory
 * that Environment reports, when that directory exists.
 */
package app.support;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadStoragePaths extends StoragePaths {

    public DownloadStoragePaths(Placeholder placeholder) {

        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // If the directory is missing, the path set by the parent constructor, externalDirectory
        // plus /Download, stays.
        if (downloadDir.exists() && !downloadDir.getAbsolutePath().equals(this.downloadDirectory)) {
            this.downloadDirectory = downloadDir.getAbsolutePath();
        }
    }
}

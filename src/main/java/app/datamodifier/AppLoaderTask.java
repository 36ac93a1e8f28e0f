/*
 * Runs on the loader thread and rebuilds the package map from getInstalledApplications. For each
 * package it reuses the cached AppEntry, so labels are not reloaded, and creates a new entry only
 * for packages it has not seen. The finally block always reaches finishLoad, so loadThread is
 * cleared even when the query throws. When nothing changed it passes null, which keeps the old
 * list.
 */
package app.datamodifier;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;

public class AppLoaderTask implements Runnable {
    public final Context context;
    public final AppLoader owner;

    public AppLoaderTask(AppLoader appLoader, Context context) {
        this.owner = appLoader;
        this.context = context;
    }

    @Override
    public void run() {
        HashMap apps = new HashMap();
        // Stays true while every installed app came from the cache; then the cache is kept
        boolean unchanged = true;
        try {
            PackageManager packageManager = this.context.getPackageManager();
            List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (int i = 0; i < installedApplications.size(); i++) {
                String packageName = installedApplications.get(i).packageName;
                AppEntry app = this.owner.cache.getApp(packageName);
                if (app == null) {
                    unchanged = false;
                    app = new AppEntry(installedApplications.get(i), packageManager, null);
                }
                apps.put(packageName, app);
            }
            // Detects removed apps: with 5 cached packages and 4 installed ones, all found in the
            // cache, the sizes are 5 and 4, so the new map replaces the cache.
            unchanged = (this.owner.cache.appMap.size() == apps.size()) & unchanged;
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            AppLoader.finishLoad(this.owner, unchanged ? null : apps);
        }
    }
}

/*
 * Holds a package-name-to-AppEntry map plus an array of its values sorted by label. getApp looks
 * entries up by package name and returns null when a package is absent.
 */
package app.datamodifier;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashMap;

public class AppList {
    @NonNull
    public HashMap appMap;
    public AppEntry[] apps;

    public AppList(@NonNull HashMap appMap, Placeholder p) {
        this.appMap = appMap;
        this.apps = new AppEntry[this.appMap.size()];
        if (!this.appMap.isEmpty()) {
            this.appMap.values().toArray(this.apps);
            Arrays.sort(this.apps);
        }
    }

    public AppEntry getApp(String packageName) {
        return (AppEntry) this.appMap.get(packageName);
    }
}

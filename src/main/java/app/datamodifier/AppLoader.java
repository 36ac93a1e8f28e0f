/*
 * Process-wide holder of the latest AppList and of at most one loader thread. startLoading locks
 * the instance and starts an AppLoaderTask only when no thread is recorded. That task calls
 * finishLoad, which swaps in the new list and clears loadThread so a later call can reload. Both
 * fields are volatile, so other threads reading cache see the swapped list.
 */
package app.datamodifier;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class AppLoader {
    public static AppLoader instance;
    public volatile AppList cache = new AppList(new HashMap(), null);
    public volatile Thread loadThread = null;

    public AppLoader() {
    }

    // A null map keeps the current cache
    public static void finishLoad(@NonNull AppLoader appLoader, HashMap apps) {
        if (apps != null) {
            appLoader.cache = new AppList(apps, null);
        }
        appLoader.loadThread = null;
    }

    public static void startLoading(@NonNull Context context) {
        AppLoader appLoader = getInstance();
        synchronized (appLoader) {
            if (appLoader.loadThread == null) {
                appLoader.loadThread = new Thread(new AppLoaderTask(appLoader, context), "Application loader");
                appLoader.loadThread.start();
            }
        }
    }

    public static AppLoader getInstance() {
        if (instance == null) {
            instance = new AppLoader();
        }
        return instance;
    }
}

package app.identity;

import android.os.Build;

/**
 * This class is used for caching the results of some system functions in Build.*.
 */
public class BuildInfo {

    /**
     * Number of SDK version (target API level).
     */
    public final static int SDK_VERSION = Build.VERSION.SDK_INT;

}

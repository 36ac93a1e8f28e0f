/*
 * Remembers, in SharedPreferences, the size, modification time and sync outcome last recorded for
 * one file, so later checks can tell whether that file has changed since. Without a Context there
 * are no preferences, load does nothing and save only updates the fields.
 */
package app.cache.state;

import android.content.Context;
import android.content.SharedPreferences;

import app.license.AppUtils;
import app.logging.Logger;

import java.io.File;

public class CacheState
{
    public Logger owner;

    public File file;
    public SharedPreferences prefs;

    public boolean initialized;
    public long size;
    public long lastModified;
    public SyncState syncState;

    public CacheState (Context context, String name, File file, Logger owner)
    {
        this.initialized = false;
        this.size = 0L;
        this.lastModified = 0L;
        this.syncState = SyncState.NotSynchronized;

        this.owner = owner;
        this.file = file;
        if (context == null)
        {
            this.prefs = null;
        }
        else
        {
            // The preference file name is the package name, a dot and the given name; SyncedFile
            // passes its prefsName here.
            String prefName = context.getPackageName () + "." + name;
            this.prefs = context.getSharedPreferences (prefName, Context.MODE_PRIVATE);
        }

        return;
    }

    public void load ()
    {
        if (prefs != null)
        {
            initialized = prefs.getBoolean ("init", false);
            size = prefs.getLong ("size", 0L);
            lastModified = prefs.getLong ("lastModified", 0L);

            // The stored enum name is read back with NotSynchronized passed to enumOrDefault as
            // the fallback.
            String storedState = prefs.getString ("syncState", null);
            syncState = (SyncState) AppUtils.enumOrDefault (SyncState.class, storedState, SyncState.NotSynchronized);
        }

        return;
    }

    public void save (SyncState syncState)
    {
        initialized = true;
        // java.io.File reports 0 for both length and modification time when the file does not
        // exist, so a missing file is recorded as size 0, time 0.
        size = file.length ();
        lastModified = file.lastModified ();
        this.syncState = syncState;

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit ();
            editor.putBoolean ("init", initialized);
            editor.putLong ("size", size);
            editor.putLong ("lastModified", lastModified);
            editor.putString ("syncState", this.syncState.name ());
            // apply writes the preferences asynchronously; the fields above already hold the new
            // values for callers in this process.
            editor.apply ();
        }

        return;
    }
}

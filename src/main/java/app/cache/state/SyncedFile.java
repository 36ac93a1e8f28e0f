/*
 * Keeps a local XML file in the app's files directory in step with a copy found in cache, external
 * or legacy storage. setLocalFile must run first: it fixes both paths and loads the CacheState
 * that records the copy's last seen size and time. sync compares that record with the copy and
 * lets the subclass's fetch bring the copy over when they differ. It then records the outcome. The
 * dirty flag stays set from a successful sync until the next read.
 */
package app.cache.state;

import android.content.Context;

import com.milerio.commons.xml.XMLFileException;

import app.license.AppUtils;
import app.logging.Logger;

import java.io.File;
import java.io.IOException;

public abstract class SyncedFile extends XmlStore
{
    public Context context;

    public File localFile;
    public File cacheFile;
    public CacheState state;
    public String prefsName;
    /**
     * Set by sync after a fetch and cleared by read; needsUpdate reports it.
     */
    public boolean dirty;

    public SyncedFile (Context context, String name, String prefsName, Logger owner)
    {
        super (owner);
        
        this.context = context;
        this.prefsName = prefsName;
        this.state = null;
        this.dirty = false;

        return;
    }

    @Override
    public void read (String filePath) throws XMLFileException
    {
        super.read (filePath);
        // A fresh read means the in-memory content matches the file again.
        dirty = false;

        return;
    }

    public boolean hasLocalFile ()
    {
        return localFile != null && localFile.exists ();
    }

    public void setLocalFile (String name)
    {
        if (name == null)
        {
            localFile = null;
            cacheFile = null;
            state = null;
        }
        else
        {
            localFile = new File (context.getFilesDir (), name);
            resolveCacheFile ();

            // The state tracks cacheFile, not localFile, so needsSync compares against the copy's
            // size and time.
            state = new CacheState (context, prefsName, cacheFile, owner);
            state.load ();
        }

        return;
    }

    public void deleteCacheCopy ()
    {
        if (cacheFile != null)
        {
            boolean isCache = false;

            String localName = localFile.getName ();
            File cacheDir = context.getCacheDir ();
            // Only a copy inside the app cache directory is deleted; an external or legacy copy
            // stays. localFile is non-null here because setLocalFile sets both paths together.
            isCache = (new File (cacheDir, localName)).equals (cacheFile);

            if (isCache)
            {
                cacheFile.delete ();
            }
        }

        return;
    }

    public String getLocalPath ()
    {
        if (localFile == null)
        {
            return null;
        }

        return localFile.getAbsolutePath ();
    }

    public void resolveCacheFile ()
    {
        if (localFile != null)
        {
            /**
             * File existing in cache has preference over the one in persistent storage
             */

            String fileName = localFile.getName ();
            cacheFile = new File (context.getCacheDir (), fileName);

            // The cache directory is tried first, then the external files directory under the same
            // file name.
            if (!cacheFile.exists ())
            {
                File externalDir = context.getExternalFilesDir (null);
                cacheFile = new File (externalDir, fileName);
            }

            // When neither exists, cacheFile is left pointing at the missing external path unless
            // a legacy file exists, so callers check exists() before using it.
            if (!cacheFile.exists ())
            {
                if (AppUtils.isLegacyStorage ())
                {
                    File legacyFile = AppUtils.getDataFile (fileName);
                    if (legacyFile.exists ())
                    {
                        cacheFile = legacyFile;
                    }
                }
            }
        }
        else
        {
            cacheFile = null;
        }

        return;
    }

    public boolean needsSync ()
    {
        boolean needed = false;

        if (cacheFile != null && cacheFile.exists ())
        {
            boolean hasFile = hasLocalFile ();

            // state is non-null here because setLocalFile creates it whenever cacheFile is set.
            boolean syncApplies = state.syncState != SyncState.NotApplicable;
            boolean sizeChanged = cacheFile.length () != state.size;
            boolean timeChanged = cacheFile.lastModified () != state.lastModified;
            // Example: recorded size 420 and copy now 512 bytes gives sizeChanged, so a sync is
            // needed; a NotApplicable state turns syncing off whatever the sizes.
            needed = syncApplies && (hasFile == false || sizeChanged || timeChanged);
        }

        return needed;
    }

    public boolean hasAnyFile ()
    {
        return hasLocalFile () || (cacheFile != null && cacheFile.exists ());
    }

    public boolean needsUpdate ()
    {
        return dirty || needsSync ();
    }

    public SyncState sync () throws IOException
    {
        if (needsSync ())
        {
            SyncState syncState = fetch ();
            // The copy is touched before save records its time, so the record matches the copy and
            // needsSync stays false until the copy changes again. A NotSynchronized result is
            // recorded too, so an unchanged copy is not fetched again.
            cacheFile.setLastModified (System.currentTimeMillis ());
            state.save (syncState);

            dirty = true;
        }

        // Without a local file there is no state, and NotApplicable is reported.
        return state == null ? SyncState.NotApplicable : state.syncState;
    }

    public abstract SyncState fetch () throws IOException;
}

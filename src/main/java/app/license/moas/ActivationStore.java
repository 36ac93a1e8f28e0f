/*
 * Parses an activation XML file and, depending on mode, looks for one entry matching this
 * application's product id, either to confirm the product is listed or to pull out its activation
 * key. As a SyncedFile, its fetch reads the external copy in product-search mode and copies it
 * over the local file when the product is listed. Parse results are cleared by reset, which
 * openReader calls, so each read starts from nothing.
 */
package app.license.moas;

import com.milerio.android.TApplication;
import com.milerio.commons.xml.XMLFileException;

import app.support.StringUtils;
import app.cache.state.SyncState;
import app.cache.state.SyncedFile;
import app.license.AppUtils;
import app.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActivationStore extends SyncedFile
{
    public TApplication application;

    /**
     * Chooses, in parseElement, whether entries are checked for the product or read for their key.
     */
    public ActivationMode mode;
    public String productName;
    public boolean keyPresent;
    public boolean productMatched;

    public String activationKey;

    public ActivationStore (TApplication application, String productName, Logger owner)
    {
        // The product name is also passed as the name argument to SyncedFile.
        super (application, productName, "state_activation.pref", owner);

        this.application = application;
        this.productName = productName;

        return;
    }

    @Override
    public void registerTags ()
    {
        // Id 0 is the root tag and id 1 the per-product entry; any other tag is skipped when
        // parsing.
        register ("activation_file", 0);
        register ("milerio_activation", 1);

        return;
    }

    @Override
    public int rootId ()
    {
        return 0;
    }

    @Override
    public double currentVersion ()
    {
        // With version 1, validate accepts files whose version is 1.x or higher.
        return 1;
    }

    @Override
    public void reset ()
    {
        // These are cleared before XmlStore.reset so a new read cannot report a previous file's
        // key or match.
        keyPresent = false;
        productMatched = false;
        activationKey = null;

        super.reset ();

        return;
    }

    /**
     * Called by XmlStore.read when the parser is on the root tag; consumes the root's children
     * until its END_TAG. Entry elements are read until the current mode's goal is met, and every
     * other element is skipped whole.
     */
    @Override
    public void parseElement (XmlPullParser parser) throws XMLFileException
    {
        try
        {
            int event = parser.getEventType ();

            boolean stop = false;
            while (!stop && event != XmlPullParser.END_DOCUMENT)
            {
                event = parser.next ();

                switch (event)
                {
                    case XmlPullParser.START_TAG:
                    {
                        /**
                         * The parser is positioned on an opening tag
                         */

                        int id = tagId (parser);
                        boolean needRead = id == 1;

                        if (needRead)
                        {
                            switch (mode)
                            {
                                case MODE_GETACTIVATIONCODE:
                                {
                                    // Once a key has been found, later entries are skipped, so the
                                    // first matching entry with a non-empty key wins.
                                    needRead = needRead && !keyPresent;
                                    break;
                                }

                                case MODE_FINDPRODUCT:
                                {
                                    needRead = needRead && !productMatched;
                                    break;
                                }
                            }
                        }

                        if (!needRead)
                        {
                            skipElement (parser);
                        }
                        else
                        {
                            switch (mode)
                            {
                                case MODE_FINDPRODUCT:
                                {
                                    readProductElement (parser);
                                    break;
                                }

                                // Any mode other than MODE_FINDPRODUCT reads keys, including
                                // MODE_INVALID.
                                default:
                                {
                                    readKeyElement (parser);
                                    break;
                                }
                            }
                        }

                        break;
                    }

                    case XmlPullParser.END_TAG:
                    {
                        // Child elements are consumed whole, so an END_TAG seen here belongs to
                        // the root.
                        stop = true;
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }
        }
        catch (XmlPullParserException ex)
        {
            throw new XMLFileException (ex.getMessage (), ex);
        }
        catch (IOException ex)
        {
            throw new XMLFileException (ex.getMessage (), ex);
        }

        return;
    }

    public final void readProductElement (XmlPullParser parser) throws XMLFileException
    {
        String str;

        // Missing or non-numeric attributes keep the defaults, product 0 and kind 1.
        int productId = 0;
        try
        {
            str = parser.getAttributeValue (null, "product");
            productId = Integer.parseInt ((str != null ? str : "0"));
        }
        catch (NumberFormatException ignored) {}

        int kind = 1;
        try
        {
            str = parser.getAttributeValue (null, "kind");
            kind = Integer.parseInt ((str != null ? str : "1"));
        }
        catch (NumberFormatException ignored) {}

        boolean sameProduct = productId == application.getProductId ();
        // Example: product="12" kind="2" with product id 12 gives no match, because only kind 1
        // counts.
        if (sameProduct && kind == 1)
        {
            productMatched = true;
        }

        // Moves the parser to this entry's END_TAG so parseElement continues with the next
        // sibling.
        skipElement (parser);

        return;
    }

    public final void readKeyElement (XmlPullParser parser) throws XMLFileException
    {
        String str;

        int productId = 0;
        try
        {
            str = parser.getAttributeValue (null, "product");
            productId = Integer.parseInt ((str != null ? str : "0"));
        }
        catch (NumberFormatException ignored) {}

        int kind = 1;
        try
        {
            str = parser.getAttributeValue (null, "kind");
            kind = Integer.parseInt ((str != null ? str : "1"));
        }
        catch (NumberFormatException ignored) {}

        boolean sameProduct = productId == application.getProductId ();
        if (sameProduct && kind == 1)
        {
            str = parser.getAttributeValue (null, "key");
            if (str == null)
            {
                str = "";
            }

            // An empty or missing key attribute leaves keyPresent false, so the next matching
            // entry is read.
            if (str.length () > 0)
            {
                keyPresent = true;
                activationKey = str;
            }
        }

        skipElement (parser);

        return;
    }

    @Override
    public SyncState fetch () throws IOException
    {
        // read is given a null path when there is no cache file.
        String filePath = cacheFile == null ? null : cacheFile.getAbsolutePath ();
        boolean found;

        try
        {
            mode = ActivationMode.MODE_FINDPRODUCT;
            read (filePath);
            found = productMatched;
        }
        catch (XMLFileException ex)
        {
            // errorMessage was cleared by reset inside read, so it holds only this fetch's error.
            errorMessage = StringUtils.newBuilder ("Error occurred: ").append (ex.getMessage ()).append ("\n").toString ();
            found = false;
        }

        SyncState state;
        if (found)
        {
            File src = cacheFile;
            File dst = localFile;
            FileInputStream in = new FileInputStream (src);
            FileOutputStream out = new FileOutputStream (dst);
            // The whole cache copy is written over localFile; FileOutputStream creates or
            // truncates it.
            AppUtils.copyStream (in, out);

            state = SyncState.Synchronized;
        }
        else
        {
            state = SyncState.NotSynchronized;
        }

        return state;
    }

}

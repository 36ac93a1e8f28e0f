/*
 * Reads and writes a versioned XML document whose tag names map to integer ids that subclasses
 * register. openReader or openWriter rebuild both maps through registerTags, clear per-file state
 * with reset, then open the file. read walks the document and hands each top-level element to the
 * subclass's parseElement after checking its tag and version, closing the reader in every case.
 * write emits the root tag with the current version and lets writeContent fill it.
 */
package app.cache.state;

import app.support.StringUtils;
import com.milerio.commons.xml.XMLFileException;

import app.logging.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlStore
{
    public Logger owner;
    public double version;
    public String errorMessage;

    /**
     * Both maps are null until openReader or openWriter builds them, so register, tagId and
     * tagName need one of those calls first.
     */
    public Map nameToId;
    public Map idToName;

    public XmlSerializer serializer;
    public XmlPullParser parser;
    public FileReader reader;
    public FileWriter writer;

    public XmlStore (Logger owner)
    {
        this.owner = owner;
        reset ();

        return;
    }

    /**
     * Registers the tag names; called before reading or writing a file.
     */

    abstract public void registerTags ();

    /**
     * Id of the root tag and the file format version of the application.
     */

    abstract public int rootId ();
    abstract public double currentVersion ();

    /**
     * Maps a tag name to its id and back.
     */

    public void register (String name, int id)
    {
        nameToId.put (name, id);
        idToName.put (id, name);

        return;
    }

    public int tagId (XmlPullParser parser)
    {
        // A tag name that was never registered yields -1, which matches no registered id.
        Integer id = (Integer) nameToId.get (parser.getName ());
        if (id == null)
        {
            return -1;
        }

        return id;
    }

    public String tagName (int id)
    {
        return (String) idToName.get (id);
    }

    public void validate (String filePath) throws XMLFileException
    {
        if (tagId (parser) != rootId ())
        {
            // The element must be the root tag that rootId names.
            throw new XMLFileException (StringUtils.concat ("The file '", filePath, "' does not have a valid format."));
        }

        String versionText = parser.getAttributeValue (null, "version");
        try
        {
            if (versionText != null)
            {
                version = Double.parseDouble (versionText);
            }
            else
            {
                // A missing or unparsable version attribute counts as 0.0.
                version = 0.0;
            }
        }
        catch (NumberFormatException ex)
        {
            version = 0.0;
        }

        // Only the integer parts are compared: with current 1.0, file 1.7 and 2.0 pass, file 0.9
        // becomes 0 and is rejected.
        boolean supported = ((int) version) >= ((int) currentVersion ());
        if (!supported)
        {
            StringBuilder sb = StringUtils.newBuilder ("Version of XML file is not valid for application.\n(Application: '");
            sb.append (currentVersion ()).append ("', ");
            sb.append ("File: '").append (version).append ("')");

            throw new XMLFileException (sb.toString ());
        }

        return;
    }

    /**
     * Reading
     */

    public void openReader (String filePath) throws XMLFileException
    {
        nameToId = new HashMap ();
        idToName = new HashMap ();
        // registerTags runs on the fresh maps, so repeated opens start with only the subclass's
        // tags.
        registerTags ();

        // reset comes before the reader is assigned because it nulls reader, parser and version;
        // subclasses may override it to clear their parsed results too.
        reset ();

        try
        {
            reader = new FileReader (filePath);
        }
        catch (FileNotFoundException ex)
        {
            throw new XMLFileException (ex.getMessage (), ex);
        }

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance ();
            factory.setNamespaceAware (true);

            parser = factory.newPullParser ();
            // Namespace awareness is set on the factory before the parser is created.
            parser.setInput (new BufferedReader (reader));
        }
        catch (XmlPullParserException ex)
        {
            throw new XMLFileException (ex.getMessage (), ex);
        }

        return;
    }

    public void read (String filePath) throws XMLFileException
    {
        try
        {
            openReader (filePath);

            try
            {
                int event = parser.getEventType ();
                while (event != XmlPullParser.END_DOCUMENT)
                {
                    if (event == XmlPullParser.START_TAG)
                    {
                        // validate runs on the first START_TAG; parseElement then consumes
                        // everything up to the root's END_TAG, so the loop next reaches
                        // END_DOCUMENT.
                        validate (filePath);
                        parseElement (parser);
                    }

                    event = parser.next ();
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
        }
        finally
        {
            // The reader is closed whether parsing succeeded or threw; reader and writer stay
            // assigned until the next reset.
            close ();
        }

        return;
    }

    public abstract void parseElement (XmlPullParser parser) throws XMLFileException;

    public void reset ()
    {
        reader = null;
        writer = null;
        parser = null;
        serializer = null;

        version = 0.0;
        errorMessage = "";

        return;
    }

    public final void close () throws XMLFileException
    {
        try
        {
            if (reader != null)
            {
                reader.close ();
            }

            if (writer != null)
            {
                writer.close ();
            }
        }
        catch (IOException ex)
        {
            throw new XMLFileException (ex.getMessage (), ex);
        }

        return;
    }

    /**
     * Call while positioned on a START_TAG; returns positioned on its matching END_TAG. Example
     * for <a><b/></a> from a: START b gives depth 1, END b gives 0, END a gives -1 and stops.
     */
    public void skipElement (XmlPullParser parser) throws XMLFileException
    {
        try
        {
            boolean stop = false;
            int depth = 0;
            int event = parser.getEventType ();
            while (!stop && event != XmlPullParser.END_DOCUMENT)
            {
                event = parser.next ();
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                    {
                        ++depth;
                        break;
                    }

                    case XmlPullParser.END_TAG:
                    {
                        --depth;
                        if (depth < 0)
                        {
                            stop = true;
                        }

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

    /**
     * Writing
     */

    public void openWriter (String filePath) throws XMLFileException
    {
        nameToId = new HashMap ();
        idToName = new HashMap ();
        registerTags ();

        reset ();

        try
        {
            // FileWriter truncates an existing file at this path.
            writer = new FileWriter (filePath);
        }
        catch (IOException ex)
        {
            throw new XMLFileException (ex.getMessage (), ex);
        }

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance ();
            factory.setNamespaceAware (true);

            serializer = factory.newSerializer ();
            serializer.setOutput (new BufferedWriter (writer));
        }
        catch (IOException ex)
        {
            throw new XMLFileException (ex.getMessage (), ex);
        }
        catch (XmlPullParserException ex)
        {
            throw new XMLFileException (ex.getMessage (), ex);
        }

        return;
    }

    /**
     * Needs openWriter first. The root tag gets a version attribute from currentVersion, for
     * instance "1.0" for a value of 1. The output is flushed but not closed, so call close
     * afterwards.
     */
    public void write () throws XMLFileException
    {
        try
        {
            serializer.startDocument ("UTF-8", null);

            int rootId = rootId ();
            String tag = tagName (rootId);

            serializer.startTag (null, tag);
            serializer.attribute (null, "version", String.valueOf (currentVersion ()));

            writeContent (serializer);

            serializer.endTag (null, tag);
            serializer.endDocument ();
            serializer.flush ();
        }
        catch (IOException ex)
        {
            throw new XMLFileException (ex.getMessage (), ex);
        }

        return;
    }

    /**
     * Called between the root's start and end tags; the default writes nothing, giving an empty
     * root element.
     */
    public void writeContent (XmlSerializer serializer) throws XMLFileException
    {
        /**
         * Nothing to do here; sub-classes may write the content of the root tag.
         */

        return;
    }
}

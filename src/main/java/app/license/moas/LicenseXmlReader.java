/*
 * Reads a license XML file in one of two modes, which must be set in the mode field before read is
 * called: getLicense looks for a license hash for this device inside a list whose product and kind
 * attributes match the app, and fetch only checks whether any list names this product before
 * copying the fetched cache file over the local file. parseElement walks the root's children and
 * hands each list tag to parseProductFlag or parseProduct, depending on the mode. Results are kept
 * in the public fields found, matched, hash, deviceId, licenseeId and productMatched, which reset
 * clears.
 */
package app.license.moas;

import android.text.TextUtils;

import com.milerio.android.TApplication;
import com.milerio.commons.xml.XMLFileException;

import app.logging.Logger;
import app.cache.state.SyncState;
import app.cache.state.SyncedFile;
import app.license.AppUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LicenseXmlReader extends SyncedFile {

    public TApplication app;
    public String path;

    /**
     * True once a license element with a non-empty hash has been accepted; from then on
     * parseProduct skips further license elements and parseElement skips further lists.
     */
    public boolean found;
    /**
     * Records whether the accepted element's device_id equaled one of the app's ids; false means
     * it was accepted only because licensee_id was set.
     */
    public boolean matched;
    public String hash;
    public String licenseeId;
    public String deviceId;

    /**
     * Set only by parseProductFlag in find-product mode; its value decides whether fetch reports
     * the file as synchronized.
     */
    public boolean productMatched;

    /**
     * Chooses which list handler parseElement calls and which flag ends the search; getLicense and
     * fetch set it right before calling read.
     */
    public LicenseMode mode;

    /**
     * path keeps the local file, which getLicense reads; fetch reads cacheFile instead.
     */
    public LicenseXmlReader(TApplication app, String localFile, Logger settings) {
        super(app, localFile, "state_license.pref", settings);

        this.app = app;
        this.path = localFile;
    }

    /**
     * Returns the hash of the accepted license element, or null when no element was accepted;
     * parse errors are stored in errorMessage instead of being thrown.
     */
    public String getLicense() {
        String license = null;
        try {
            mode = LicenseMode.MODE_GETLICENSE;
            read(path);
            if (found) {
                license = hash;
            }
        } catch (XMLFileException e) {
            errorMessage = "Error occurred: " + e.getMessage() + "\n";
        }

        return license;
    }

    /**
     * Accepts the element when device_id equals any of the five ids the app reports, or when
     * licensee_id is non-empty; for example, an element without device_id but with licensee_id
     * "L1" is still accepted, with matched set to false.
     */
    public final void parseDevice(XmlPullParser parser) throws XMLFileException {
        String deviceId = parser.getAttributeValue(null, "device_id");
        if (deviceId == null) {
            deviceId = "";
        }

        app.getFallbackDeviceId();
        String licenseeId = parser.getAttributeValue(null, "licensee_id");
        if (licenseeId == null) {
            licenseeId = "";
        }

        String deviceName = app.getDeviceName();
        String deviceKey = app.getDeviceKey();
        String serial = app.getDeviceSerialNumber();
        String serialUri = app.getSerialUri();
        String deviceIdUri = app.getDeviceIdUri();

	    /* check device attributes */
        boolean namesEquals = TextUtils.equals(deviceName, deviceId)
                || TextUtils.equals(deviceKey, deviceId)
                || TextUtils.equals(serial, deviceId)
                || TextUtils.equals(serialUri, deviceId)
                || TextUtils.equals(deviceIdUri, deviceId);

        // a set licensee_id counts as a match as well
        boolean licenseeEquals = !licenseeId.equals("");

        // if no match, skip to next device
        if (!namesEquals && !licenseeEquals) {
            skipElement(parser);
            return;
        }

        /* try to read the license hash */
        String hash = parser.getAttributeValue(null, "hash");
        if (hash == null) {
            hash = "";
        }

        // An accepted element without a hash records nothing, so found stays false and
        // parseProduct still tries the next license element.
        if (hash.length() > 0) {
            // license found
            this.found = true;
            this.hash = hash;
            this.deviceId = deviceId;
            this.matched = namesEquals;
            this.licenseeId = licenseeId;
        }

        skipElement(parser);
    }

    /**
     * A missing product attribute becomes 0 and a missing kind becomes 1; a non-numeric value
     * keeps the same defaults, so product="abc" yields productId 0 and the list matches only an
     * app whose product id is 0.
     */
    public final void parseProduct(XmlPullParser parser) throws XMLFileException {
        try {

            boolean done = false;
            int eventType = parser.getEventType();

            // read the attributes product and kind
            int productId = 0;
            int kindId = 1;
            String str = "";

            try {
                str = parser.getAttributeValue(null, "product");
                if (str == null) {
                    str = "0";
                }
                productId = Integer.parseInt(str);
            } catch (NumberFormatException ex) {
                // use default
            }
            try {
                str = parser.getAttributeValue(null, "kind");
                if (str == null) {
                    str = "1";
                }
                kindId = Integer.parseInt(str);
            } catch (NumberFormatException ex) {
                //use default
            }

            // Lists for another product, or with a kind other than 1, are skipped as a whole.
            if ((productId != app.getProductId()) || (kindId != 1)) {
                skipElement(parser);
                return;
            }

            // Handles children until the first END_TAG, which is taken as the list's own closing
            // tag.
            while (!done && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        switch (tagId(parser)) {
                            case 2: // DEVICE TAG
                                // Only the first license element that carries a hash is used;
                                // later ones are skipped.
                                if (!this.found) {
                                    parseDevice(parser);
                                } else {
                                    skipElement(parser);
                                }
                                break;
                            default: // UNKNOWN TAG
                                skipElement(parser);
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        done = true;
                        break;
                }
            }
        } catch (final XmlPullParserException | IOException ex) {
            // Parser and IO errors are wrapped so that callers only have to handle
            // XMLFileException.
            throw new XMLFileException(ex.getMessage(), ex);
        }
    }

    // sets productMatched if the product and kind attributes of the node match this app
    public final void parseProductFlag(XmlPullParser parser) throws XMLFileException {
        // Same defaults as in parseProduct: product 0 and kind 1 when an attribute is missing or
        // not numeric.
        int productId = 0;
        int kindId = 1;
        String str = "";

        try {
            str = parser.getAttributeValue(null, "product");
            if (str == null) {
                str = "0";
            }
            productId = Integer.parseInt(str);
        } catch (NumberFormatException ex) {
            // use default
        }

        try {
            str = parser.getAttributeValue(null, "kind");
            if (str == null) {
                str = "1";
            }
            kindId = Integer.parseInt(str);
        } catch (NumberFormatException ex) {
            //use default
        }
        if ((productId == app.getProductId()) && (kindId == 1)) {
            // product found
            productMatched = true;
        }

        // In this mode the list's children are never examined; only its attributes count.
        skipElement(parser);

        return;
    }


    /**
     * 0 is the id registered for "license_file".
     */
    @Override
    public int rootId() {
        return 0;
    }

    @Override
    public double currentVersion() {
        return 1.0;
    }

    @Override
    public void registerTags() {
        // These ids are the values tagId returns: parseElement handles id 1 and parseProduct
        // handles id 2.
        register("license_file", 0);
        register("milerio_license_list", 1);
        register("license", 2);
    }

    @Override
    public void parseElement(XmlPullParser parser) throws XMLFileException {
        try {
            boolean done = false;
            int eventType = parser.getEventType();
            while (!done && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        int id = tagId(parser);
                        switch (id) {
                            case 1: // LICENSE LIST TAG
                                // valid means the current mode already has its result, so any
                                // further list is skipped without being parsed.
                                boolean valid = false;
                                switch (mode) {
                                    case MODE_FINDPRODUCT:
                                        valid = productMatched;
                                        break;
                                    case MODE_GETLICENSE:
                                        valid = found;
                                        break;
                                    default:
                                        valid = false;
                                }
                                if (!valid) {
                                    switch (mode) {
                                        case MODE_FINDPRODUCT:
                                            // in find product mode only the attributes of the list tag are checked
                                            parseProductFlag(parser);
                                            break;
                                        // Every mode other than MODE_FINDPRODUCT, including
                                        // MODE_GETLICENSE, searches the list's license elements.
                                        default:
                                            // for all other tasks we invoke the parse product method.
                                            parseProduct(parser);
                                    }
                                } else {
                                    skipElement(parser);
                                }
                                break;
                            default:
                                skipElement(parser);
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        done = true;
                        break;
                }
            }
        } catch (final XmlPullParserException | IOException ex) {
            throw new XMLFileException(ex.getMessage(), ex);
        }
    }


    //overridden SyncedFile methods with additional reset of local parameters
    @Override
    public void reset() {
        this.found = false; // false = no license for THIS device
        this.matched = true; // false = device id != commercial id
        this.productMatched = false; // true = product found in the license file
        this.hash = null;
        this.licenseeId = null;

        super.reset();
    }


    // copies the fetched file to the local file if it lists this product
    @Override
    public SyncState fetch() throws IOException {
        // A parse failure is stored in errorMessage and leaves fetchSuccess false, which gives
        // NotSynchronized; an error while copying the file is thrown as an IOException.
        boolean fetchSuccess = false;

        String remoteFilePath = null;
        if (cacheFile != null) {
            remoteFilePath = cacheFile.getAbsolutePath();
        }
        try {
            mode = LicenseMode.MODE_FINDPRODUCT;
            read(remoteFilePath);
            fetchSuccess = productMatched;
        } catch (XMLFileException e) {
            errorMessage = "Error occurred: " + e.getMessage() + "\n";
        }

        if (fetchSuccess) {
            // all is ok, file is synchronized
            AppUtils.copyStream(new FileInputStream(cacheFile),
                    new FileOutputStream(localFile));
            return SyncState.Synchronized;
        } else {
            // product not found or the file could not be parsed
            return SyncState.NotSynchronized;
        }
    }
}

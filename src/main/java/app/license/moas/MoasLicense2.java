/*
 * Builds a license from a MOAS server XML response by taking the text of the Key, SystemId,
 * Licensee and Settings elements, which the SuccessResponse getters then return. For a temporary
 * license, the expiry date is parsed from the licensee string.
 */
package app.license.moas;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.logging.LogManager;
import app.logging.Logger;

/**
 * A MOAS license key parsed from a server response. A temporary license
 * carries its expiration date in the licensee string after the prefix "TEMP:".
 */
public class MoasLicense2 implements SuccessResponse {

    public static Logger log = LogManager.getLogger("Moas License");

    public Date date = null;

    @Override
    public String getLicenseKey() {
        return key;
    }

    public String key;

    public String licensee;

    @Override
    public String getProductId() {
        return systemId;
    }

    public String systemId;

    @Override
    public String getInfo() {
        return settings;
    }

    public String settings;

    /**
     * Constructor for parsing a license from a moas response.
     */
    public MoasLicense2(XmlPullParser parser) throws IOException, XmlPullParserException {
        int next;
        // nextText is called on every start tag, including unknown ones, so each element must hold
        // only text; a nested element makes it throw XmlPullParserException.
        while ((next = parser.next()) != XmlPullParser.END_DOCUMENT) {
            switch (next) {
                case XmlPullParser.START_TAG:
                    switch (parser.getName()) {
                        case "Key":
                            key = parser.nextText();
                            break;
                        case "SystemId":
                            systemId = parser.nextText();
                            break;
                        case "Licensee":
                            licensee = parser.nextText();
                            break;
                        case "Settings":
                            settings = parser.nextText();
                            break;
                        default:
                            parser.nextText();
                            break;
                    }
            }
        }
        try {
            // A length above 11 guarantees that substring(5, 12) is in range; the seven characters
            // after "TEMP:" reach parseDate unchanged, because it expands only six-character
            // input.
            if (licensee.length() > 11 && licensee.startsWith("TEMP:"))
                date = LicenseVerifier.parseDate(licensee.substring(5, 12));
        } catch (Exception e) {
            // Any failure, including a null licensee when no Licensee element was present, leaves
            // date null.
            e.getMessage();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // date prints as "null" for a license that is not temporary.
        sb.append("{License ").append(key).append(" (").append(systemId).append("|").append(date).append(") to ");
        sb.append(licensee);
        sb.append("}");
        return sb.toString();
    }

}

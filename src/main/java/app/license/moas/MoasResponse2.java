package app.license.moas;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MoasResponse2 implements ErrorResponse {

    public String description;
    public boolean error = false;

    /**
     * Creates a response from a plain token; it is an error unless the token
     * contains "OK".
     */
    public MoasResponse2(String token) {
        error = !token.contains("OK");
        description = token;
    }


    /**
     * Parses an error response from a moas response; the message is read from
     * the Description element.
     */
    public MoasResponse2(XmlPullParser parser) throws IOException, XmlPullParserException {
        int next;
        while ((next = parser.next()) != XmlPullParser.END_DOCUMENT) {
            switch (next) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("Description")) {
                        description = parser.nextText();
                    }
                    break;
            }
        }
        error = true;
    }

    @Override
    public String getErrorMessage() {
        return description;
    }

    @Override
    public String toString() {
        return (error ? "ERROR> " : "INFO> ") + description;
    }

}

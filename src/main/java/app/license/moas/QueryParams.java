/*
 * An ordered list of name-value pairs that renders as a URL: the base path, a question mark, then
 * the pairs form-encoded in UTF-8 in the order they were added.
 */
package app.license.moas;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class QueryParams extends ArrayList<NameValuePair> {

    public String baseUrl;

    public QueryParams(MoasRequestBuilder moasRequestBuilder, String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Null values are skipped and return false; any other value is stored as its toString, for
     * example a long timestamp.
     */
    public boolean addParam(String key, Object value) {
        if (value != null) {
            add(new BasicNameValuePair(key, value.toString()));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return baseUrl + '?' + URLEncodedUtils.format(this, "UTF-8");
    }

}

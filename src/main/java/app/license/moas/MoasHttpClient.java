package app.license.moas;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * HTTP client of the MOAS licence requests, sending the product's user agent.
 */
public class MoasHttpClient {

    /** Connect and read timeout in milliseconds. */
    public static final int TIMEOUT = 20000;

    public CloseableHttpClient client;

    public MoasHttpClient(String userAgent) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
        client = HttpClients.custom().setUserAgent(userAgent).setDefaultRequestConfig(config).build();
    }

    public HttpResponse execute(HttpGet request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}

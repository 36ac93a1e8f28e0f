/*
 * Builds an Apache HttpClient that sends the given user agent, applies one connect and socket
 * timeout, and pools connections whose https scheme is served by the nested TLS factory. Callers
 * run GET requests through execute and release the pool with close; both work on the shared client
 * field. For https, the pool calls connectSocket, which connects a plain socket and then wraps it
 * in a TLS socket from the platform default factory. Host name checking is switched on before the
 * handshake.
 */
package app.license.moas;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP client of the MOAS licence requests, sending the product's user agent.
 */
public class MoasHttpClient {

    /** Connect and read timeout in milliseconds. */
    public static final int TIMEOUT = 20000;

    public CloseableHttpClient client;

    public MoasHttpClient(String userAgent) {
        // Both timeouts use TIMEOUT, so a stalled connect or a silent server fails with an
        // IOException after 20000 ms.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
        // HttpClient's own TLS factory needs hostname verifier classes that Android's legacy
        // org.apache.http shadows, so TLS comes from the platform socket factory.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory())
                        .build());
        client = HttpClients.custom().setUserAgent(userAgent).setDefaultRequestConfig(config)
                .setConnectionManager(connections).build();
    }

    public HttpResponse execute(HttpGet request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        // An IOException from closing is dropped, so close never throws a checked exception.
        try {
            client.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }

    /**
     * TLS over the platform's default SSL socket factory, with HTTPS host name verification.
     */
    static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // The pool may pass a socket from createSocket or null; a fresh unconnected socket is
            // used in the null case.
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // With autoClose set to true, closing the TLS socket also closes the plain socket
            // underneath.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            // HTTPS endpoint identification makes the handshake fail when the server certificate
            // does not match the host name.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            ssl.startHandshake();
            return ssl;
        }
    }
}

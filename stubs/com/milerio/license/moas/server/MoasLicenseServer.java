// Stand-in for the vendor's MOAS licence server (not available): a small HTTP server bound to the
// loopback address only, at the host, port and path of the app's server URL setting
// (R.string.commons_MOAS_server_url). It answers every activation request (toas-01.ashx) with the
// reply format's error element, so no activation code is ever accepted and no licence key is made.
package com.milerio.license.moas.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class MoasLicenseServer {

    private final HttpServer server;
    private final String url;

    private MoasLicenseServer(HttpServer server, String url) {
        this.server = server;
        this.url = url;
    }

    /**
     * Starts the server for the given server URL, which must name this machine; port 0 takes a
     * free port (see getUrl()).
     */
    public static MoasLicenseServer start(String serverUrl) throws IOException {
        URI uri = URI.create(serverUrl);
        InetAddress host = InetAddress.getByName(uri.getHost());
        if (!host.isLoopbackAddress()) {
            throw new IllegalArgumentException("The MOAS stand-in serves this machine only: " + serverUrl);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        String path = uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
        server.createContext(path + "toas-01.ashx", MoasLicenseServer::activate);
        server.start();
        String url = uri.getScheme() + "://" + uri.getHost() + ":" + server.getAddress().getPort() + uri.getPath();
        return new MoasLicenseServer(server, url);
    }

    /** The server URL with the port actually bound. */
    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    private static void activate(HttpExchange exchange) throws IOException {
        String code = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("code=")) {
                    code = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
        }
        String description = code == null || code.isEmpty() ? "No activation code given"
                : "The activation code is not valid";
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<MILERIO_ActivationResponse><Error><Description>" + description
                + "</Description></Error></MILERIO_ActivationResponse>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package com.torvonor.simpleonlinechat.client.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Opens the HTTP connections of the API calls and head downloads. When the system property
 * simpleonlinechat.server is set (e.g. http://localhost:8080), it takes the place of the URL's
 * scheme and host, and the path stays.
 */
public class HttpClient {

    public static HttpURLConnection openConnection(String url) throws IOException {
        String server = System.getProperty("simpleonlinechat.server");
        URI uri = URI.create(url);
        if (server != null && !server.isEmpty()) {
            uri = URI.create(server.replaceAll("/+$", "") + uri.getRawPath()
                    + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
        }
        return (HttpURLConnection) uri.toURL().openConnection();
    }
}

package com.sylavik.games.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * Status and body of a finished request, read once from the connection when constructed.
 */
public class HttpResponse {
    public final int statusCode;
    public final String body;

    /**
     * Reads the body from the input stream, or from the error stream for a status of 400 or
     * above, as UTF-8. A missing error stream gives an empty body.
     */
    public HttpResponse(HttpsURLConnection connection) throws IOException {
        statusCode = connection.getResponseCode();
        InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        body = read(in);
    }

    public static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}

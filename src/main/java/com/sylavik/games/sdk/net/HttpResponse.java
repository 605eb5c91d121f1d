package com.sylavik.games.sdk.net;

import java.io.IOException;
import java.io.InputStream;

import com.sylavik.games.sdk.util.FileUtils;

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
        body = FileUtils.readStream(in);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}

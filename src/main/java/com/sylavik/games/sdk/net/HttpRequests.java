/*
 * Static helpers that turn call arguments into one HttpRequest and execute it on the calling
 * thread. They block until the response code is read and throw any wrapped failure; AsyncHttp uses
 * post.
 */
package com.sylavik.games.sdk.net;

import android.text.TextUtils;

import java.util.Map;

public class HttpRequests {
    public static HttpResponse post(String url, String postData, String userAgent) throws Exception {
        return request("post", url, postData, null, userAgent, null);
    }

    public static HttpResponse get(String url, Map<String,String> headers) throws Exception {
        return request("get", url, null, headers, null, null);
    }

    public static HttpResponse request(String method, String url, String postData,
                                       Map<String,String> headers,
                                       String userAgent,
                                       String contentType) throws Exception {
        HttpRequest req = HttpRequest.create().setUrl(url);

        // Matches only lowercase "post", so request("POST", ...) would send a GET. Empty strings
        // for postData, userAgent and contentType are treated like null.
        if (method.equals("post")) {
            req.setMethod(HttpRequest.METHOD_POST);
        }
        if (!TextUtils.isEmpty(postData)) {
            req.setBody(postData);
        }
        if (!TextUtils.isEmpty(userAgent)) {
            req.setUserAgent(userAgent);
        }
        if (!TextUtils.isEmpty(contentType)) {
            req.setContentType(contentType);
        }
        // Entries with an empty key or a null value are dropped by addHeader.
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                req.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return req.execute();
    }
}

/*
 * Offers static post, get and request calls that build one HttpRequest from their arguments and
 * run it synchronously, returning the HttpResponse or throwing. Unlike HttpRequests, get takes a
 * user agent instead of a header map.
 */
package com.sylavik.games.sdk.net;

import android.text.TextUtils;

import java.util.Map;

/**
 * Same shape as HttpRequests, and builds the same HttpRequest.
 */
public class HttpHelper {

    public static HttpResponse post(String url, String postData, String userAgent) throws Exception {
        return request("post", url, postData, null, userAgent, null);
    }

    public static HttpResponse get(String url, String userAgent) throws Exception {
        return request("get", url, null, null, userAgent, null);
    }

    public static HttpResponse request(String method, String url, String postData,
                                       Map<String, String> headers,
                                       String userAgent,
                                       String contentType) throws Exception {
        HttpRequest req = HttpRequest.create().setUrl(url);

        // Only the exact lowercase "post" switches the method; any other value, "POST" included,
        // leaves the default GET. Empty postData, userAgent and contentType count as absent.
        if (method.equals("post")) {
            req.setMethod("POST");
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
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                req.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return req.execute();
    }
}

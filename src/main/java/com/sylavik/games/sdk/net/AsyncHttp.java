package com.sylavik.games.sdk.net;

import com.sylavik.games.sdk.util.BackgroundExecutor;
import com.sylavik.games.sdk.util.CrashReporter;

import java.util.Map;

public class AsyncHttp {

    /**
     * Sends the request on HttpExecutor and always delivers the callback on the main thread. A
     * null callback still sends the request.
     */
    public static void postAsync(final String url,
                                 final Map<String, String> params,
                                 final HttpCallback<String> callback) {

        HttpExecutor.execute(new HttpTask(() -> {
            int status;
            String body = null;
            String reqBody = null;
            // Null or empty params send no body.
            if (params != null && !params.isEmpty()) {
                reqBody = CrashReporter.toQueryString(params);
            }
            try {
                HttpResponse res = HttpRequests.post(url, reqBody, null);
                status = res.getStatusCode();
                body = res.getBody();
                if (callback != null) {
                    int finalStatus = status;
                    String finalBody = body;
                    //通知主线程，接口的状态
                    BackgroundExecutor.runOnMainThread(() -> {
                        // Only 200 counts as success. Any other status, including other 2xx codes,
                        // goes to onFailure with that status.
                        if (200 == finalStatus) {
                            callback.onSuccess(finalBody);
                        } else {
                            callback.onFailure(new Exception("Url is:" + url), finalStatus);
                        }
                    });
                }
            } catch (Exception e) {
                if (callback != null) {
                    // A thrown exception is reported with the fixed status 102 instead of an HTTP
                    // code.
                    int finalStatus = 102;
                    BackgroundExecutor.runOnMainThread(() -> {
                        callback.onFailure(e, finalStatus);
                    });
                }
            }
        }));
    }

}

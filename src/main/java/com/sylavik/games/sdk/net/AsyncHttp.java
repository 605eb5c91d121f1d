/*
 * Sends a POST through HttpExecutor and reports the outcome on the main thread. postAsync wraps
 * the work in an HttpTask. The task turns params into a body string, calls HttpRequests.post
 * synchronously, and then posts either onSuccess or onFailure through
 * BackgroundExecutor.runOnMainThread.
 */
package com.sylavik.games.sdk.net;

import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.util.BackgroundExecutor;
import com.sylavik.games.sdk.util.CrashReporter;

import java.util.Map;

public class AsyncHttp {

    public static void postAsync(final String url,
                                 final Map<String, String> params,
                                 final HttpCallback<String> callback) {

        HttpExecutor.execute(new HttpTask(() -> {
            String reqBody = null;
            // Null or empty params give a null body, which HttpRequests skips, so the POST goes
            // out with no body.
            if (params != null && !params.isEmpty()) {
                reqBody = CrashReporter.toQueryString(params);
            }
            try {
                HttpResponse res = HttpRequests.post(url, reqBody, null);
                int status = res.getStatusCode();
                String body = res.getBody();
                if (callback != null) {
                    //通知主线程，接口的状态
                    BackgroundExecutor.runOnMainThread(() -> {
                        // Only exactly 200 counts as success. A 201 or 204, for example, goes to
                        // onFailure with that status, and its body is dropped.
                        if (200 == status) {
                            callback.onSuccess(body);
                        } else {
                            callback.onFailure(new Exception("Url is:" + url), status);
                        }
                    });
                }
            } catch (Exception e) {
                if (callback != null) {
                    // A thrown exception is reported with the fixed status HTTP_EXCEPTION instead
                    // of an HTTP code.
                    BackgroundExecutor.runOnMainThread(() -> {
                        callback.onFailure(e, ErrorMessages.HTTP_EXCEPTION);
                    });
                }
            }
        }));
    }

}

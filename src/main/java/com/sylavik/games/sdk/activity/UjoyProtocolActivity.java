/*
 * Shows the page passed in the "webUrl" extra in a WebView under a title bar, hiding a loading
 * overlay when the page finishes and copying the page title into the header. Links with the mailto
 * scheme become an email-compose intent and are not loaded in the view. Back presses walk the web
 * history until the view is back on its starting page or is showing a payment page. At that point
 * handleBack destroys the WebView, closes the activity and reports a payment result through the
 * callback held by LoginState.
 */
package com.sylavik.games.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.support.LoginState;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UjoyProtocolActivity extends BaseActivity {

    /**
     * Starting address from the launching intent, kept so handleBack can tell whether the WebView
     * is still on its first page.
     */
    public String url;
    public WebView webView;
    /**
     * Set once in onCreate from the starting address; when true, back never steps through web
     * history, and closing reports a cancelled payment unless the success page was reached.
     */
    public boolean payHub;
    public View loadingLayout;

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ujoy_activity_protocol;
    }


    /**
     * The address travels in the "webUrl" extra, which onCreate reads back with an empty-string
     * default.
     */
    public static void start(Activity activity, String webUrl) {
        Intent intent = new Intent(activity, UjoyProtocolActivity.class);
        intent.putExtra("webUrl", webUrl);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView iconView = findViewById(R.id.ujoy_title_iv);
        final TextView titleView = findViewById(R.id.ujoy_title_tv);
        iconView.setVisibility(View.GONE);
        webView = findViewById(R.id.ujoy_webview);
        loadingLayout = findViewById(R.id.ujoy_loading_layout);
        View backView = findViewById(R.id.ujoy_title_back);
        url = getIntent().getExtras().getString("webUrl", "");
        if (url.startsWith("https://payhub")){
            payHub = true;
        }
        // Stays visible until onPageFinished hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        backView.setOnClickListener(view -> handleBack());
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Pages are always fetched from the network, never served from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingLayout.setVisibility(View.GONE);
                CharSequence titleString = view.getTitle();
                // The header is only filled when the page supplies a non-empty title; otherwise it
                // keeps its layout state.
                if (!TextUtils.isEmpty(titleString)) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(titleString);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String requestUrl = request.getUrl().toString();
                // Returning true stops the WebView from trying to load the mailto scheme itself.
                if (requestUrl.startsWith("mailto:")) {
                    sendEmail(requestUrl);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.loadUrl(url);
    }

    /**
     * Decodes percent-escapes first so the regex sees plain text. For
     * "mailto:x?subject=Hi&body=Text" the groups are "mailto:x", "Hi" and "Text"; without that
     * suffix the subject and body groups are null. Any exception, including having no app for
     * ACTION_SENDTO, is caught and only printed.
     */
    public final void sendEmail(String mailtoUrl) {
        try {
            String decodedUrl = URLDecoder.decode(mailtoUrl, "utf-8");
            // Splits a mailto link into address and, where given, subject and body
            String regex = "(mailto:[^?]*)(?:\\?subject=([\\S*\\s]*)&body=([\\s?\\S]*))?";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(decodedUrl);

            if (matcher.find()) {
                String mailto = matcher.group(1);
                String subject = matcher.group(2);
                String body = matcher.group(3);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(mailto));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void handleBack() {
        // Read before the WebView is destroyed because the result check below still needs it.
        String locationUrl = webView.getUrl();
        // Goes back only if there is history, the view has left the starting address, and this is
        // not a payment page; otherwise the view is closed.
        if (webView.canGoBack() && !url.equals(locationUrl) && !payHub){
            webView.goBack();
        }else {
            webView.removeAllViews();
            webView.destroy();
            finish();

            // Report the payment result when the page is closed
            if (locationUrl != null && locationUrl.startsWith("https://web.portal.example")&&locationUrl.contains("type=SUCCESS_URL")){
                // The callback may be unset, so it is checked before every report.
                if (LoginState.getPayCallback() != null){
                    LoginState.getPayCallback().payFinish(20,"success","");
                }
            }else if (payHub){
                if (LoginState.getPayCallback() != null){
                    LoginState.getPayCallback().payFinish(1,"Cancel","");
                }
            }
        }
    }

}

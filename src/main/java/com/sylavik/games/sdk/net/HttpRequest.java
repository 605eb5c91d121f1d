/*
 * Builds and runs one HTTPS request over HttpsURLConnection. Fluent setters record the url,
 * method, timeouts, body and headers. execute checks the url, connect opens and configures the
 * connection, writes the body and follows at most one redirect, and execute then wraps the final
 * connection in an HttpResponse. For the backend host, connect may swap the host for an IP from
 * DNSResolver and carry the real name in the Host header. TlsSocketFactory and the hostname
 * verifier both read that header to choose the name for SNI and the certificate check.
 */
package com.sylavik.games.sdk.net;

import android.text.TextUtils;

import com.alibaba.pdns.DNSResolver;
import com.sylavik.games.sdk.support.LoginState;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpRequest {
    public final static String METHOD_HEAD = "HEAD";
    public final static String METHOD_POST = "POST";
    public final static String METHOD_GET = "GET";

    public String url;
    public HttpsURLConnection connection;
    /**
     * Given in milliseconds, as URLConnection expects: 10 seconds to connect and 15 seconds
     * between reads.
     */
    public int connectTimeout = 10000;
    public int readTimeout = 15000;
    public boolean useCaches = false;

    /**
     * Set once a redirect is followed and never reset, so a later execute on the same instance
     * would not follow another redirect.
     */
    public boolean redirected = false;
    public String method = METHOD_GET;
    public String body = null;
    public String userAgent = null;
    public String contentType = null;

    /**
     * ConcurrentHashMap rejects null keys and values, which is why addHeader filters them out
     * before putting.
     */
    public final Map<String,String> headers = new ConcurrentHashMap<>();

    public static HttpRequest create() {
        return new HttpRequest();
    }

    /**
     * Only stores the string. Parsing happens in connect, where a bad url surfaces as the wrapped
     * exception.
     */
    public HttpRequest setUrl(String url) throws MalformedURLException {
        this.url = url;
        return this;
    }

    public HttpRequest setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public HttpRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public HttpRequest setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
        return this;
    }

    public HttpRequest setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpRequest setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpResponse execute() throws Exception {
        // Rejects only null; an empty or malformed url fails later inside connect.
        if (this.url == null) {
            throw new IOException("URL is empty");
        }
        this.connect();
        return new HttpResponse(this.connection);
    }

    public final void connect() throws Exception {
        try {
            URL urlObj = new URL(this.url);
            // The cast means a plain http url fails here and is rethrown as the wrapped exception.
            connection = (HttpsURLConnection) urlObj.openConnection();

            // connect through the resolved IP unless it is a test host or DNS resolving is disabled
            if (this.url.contains("sdk-backend.example") && !this.url.contains("test") && !LoginState.getConfig().disableDns) {
                String ip = DNSResolver.getInstance().getIPV4ByHost(urlObj.getHost());
                if (null != ip) {
                    // Replaces the first occurrence of the host text, which is the authority part.
                    // The Host and X-Online-Host headers keep the real name for the server, and
                    // the TLS layer reads Host.
                    String newUrl = this.url.replaceFirst(urlObj.getHost(), ip);
                    this.connection = (HttpsURLConnection) new URL(newUrl).openConnection();
                    this.connection.setRequestProperty("Host", urlObj.getHost());
                    this.connection.setRequestProperty("X-Online-Host", urlObj.getHost());
                    // With automatic redirects off, a 3xx on the IP connection reaches the manual
                    // redirect check below instead of being followed by the platform.
                    this.connection.setInstanceFollowRedirects(false);
                }
            }

            // The factory is bound to this connection and reads its Host property during the
            // handshake, so it must be installed after the IP swap and the Host header.
            TlsSocketFactory socketFactory = new TlsSocketFactory(connection);
            connection.setSSLSocketFactory(socketFactory);
            HttpsURLConnection con = this.connection;
            // Verifies against the Host header when set, otherwise the url host. With an IP
            // connection, plain default verification would compare the certificate to the IP. con
            // is a final copy so the lambda sees the connection in use now.
            con.setHostnameVerifier((host, session) -> {
                String serverName = con.getRequestProperty("Host");
                if (serverName == null) {
                    serverName = con.getURL().getHost();
                }
                HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
                return verifier.verify(serverName, session);
            });

            this.connection.setConnectTimeout(connectTimeout);
            this.connection.setReadTimeout(readTimeout);
            this.connection.setUseCaches(useCaches);
            this.connection.setRequestMethod(method);

            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }

            if (!headers.isEmpty()) {
                for (Map.Entry<String,String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Methods other than GET, HEAD and POST leave doOutput at its default.
            if (METHOD_GET.equals(method) || METHOD_HEAD.equals(method)) {
                this.connection.setDoOutput(false);
            } else if (METHOD_POST.equals(method)) {
                this.connection.setDoOutput(true);
            }

            // contentType is applied only together with a body; set alone, it is ignored. The body
            // is sent as UTF-8.
            if (body != null) {
                if (contentType != null) {
                    connection.setRequestProperty("Content-type", contentType);
                }
                OutputStream outputStream = this.connection.getOutputStream();
                outputStream.write(body.getBytes(StandardCharsets.UTF_8));
                outputStream.close();
            }

            //check if it is redirected.
            if (connection.getResponseCode() >= 300 && connection.getResponseCode() < 400) {
                String location = connection.getHeaderField("Location");
                if (TextUtils.isEmpty(location)) {
                    location = connection.getHeaderField("location");
                }
                // Follows only the first redirect. redirected is set before the recursive connect,
                // so a second 3xx is returned to the caller as it is. The new call reuses the
                // method, body and headers, and rechecks the DNS rule for the new url.
                if (!redirected) {
                    if (!TextUtils.isEmpty(location)) {
                        redirected = true;
                        this.setUrl(location);
                        this.connect();
                    }
                }
            }
        } catch (Throwable e) {
            // Every failure, including runtime exceptions and errors, reaches callers such as
            // AsyncHttp as a single Exception type carrying the cause.
            throw new Exception(e);
        }
    }

    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public HttpRequest addHeader(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            headers.put(key, value);
        }
        return this;
    }

    public HttpRequest setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public void applyDefaultTrust(HttpsURLConnection connection) throws Exception {
        try {
            // Trust manager that validates certificate chains against the platform trust store
            TrustManager[] trustManagers = new TrustManager[] {new DefaultTrustManager()};
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory newFactory = sslContext.getSocketFactory();
            // Host name verifier that uses the platform default verification
            connection.setHostnameVerifier(new DefaultHostnameVerifier());
            connection.setSSLSocketFactory(newFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class DefaultTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;

        /**
         * Takes the first X509TrustManager from the default factory initialised with a null
         * KeyStore, which means the platform trust store. If none is found, delegate stays null
         * and both checks throw CertificateException.
         */
        public DefaultTrustManager() {
            X509TrustManager found = null;
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        found = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            delegate = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (delegate == null) {
                throw new CertificateException("No default trust manager");
            }
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (delegate == null) {
                throw new CertificateException("No default trust manager");
            }
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate == null ? new X509Certificate[0] : delegate.getAcceptedIssuers();
        }
    }

    public static class DefaultHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

}

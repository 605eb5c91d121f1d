/*
 * Stand-in for the SDK's backend (see StubServer), host side: the host set-up's hostname verifier.
 * Android's default verifier checks the name against the server certificate, while the JDK's
 * default rejects every name; StubServer installs this one with
 * HttpsURLConnection.setDefaultHostnameVerifier before any connection is made. A name matches a
 * DNS subject alternative name of the peer certificate exactly (ignoring case), or a "*." wildcard
 * that stands for exactly one leftmost label.
 */
package stub;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class SanHostnameVerifier implements HostnameVerifier {
    /** The subject alternative name type of a DNS name (RFC 5280). */
    private static final int DNS_NAME = 2;

    @Override
    public boolean verify(String host, SSLSession session) {
        if (host == null || host.isEmpty()) return false;
        String name = host.toLowerCase(Locale.ROOT);
        if (name.endsWith(".")) name = name.substring(0, name.length() - 1);
        try {
            Certificate[] chain = session.getPeerCertificates();
            if (chain.length == 0 || !(chain[0] instanceof X509Certificate)) return false;
            Collection<List<?>> sans = ((X509Certificate) chain[0]).getSubjectAlternativeNames();
            if (sans == null) return false;
            for (List<?> san : sans) {
                if (Integer.valueOf(DNS_NAME).equals(san.get(0))
                        && matches(name, ((String) san.get(1)).toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // An unverified peer or an unreadable certificate matches nothing.
        }
        return false;
    }

    static boolean matches(String host, String pattern) {
        if (!pattern.startsWith("*.")) return host.equals(pattern);
        // "*.example.com" matches "a.example.com", not "example.com" nor "a.b.example.com".
        int dot = host.indexOf('.');
        return dot > 0 && host.substring(dot).equals(pattern.substring(1));
    }
}

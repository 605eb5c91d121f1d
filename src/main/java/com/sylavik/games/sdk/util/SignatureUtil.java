/*
 * Builds the MD5 request signature from a parameter map and a shared key. It uses
 * PasswordEncryptor for the digest.
 */
package com.sylavik.games.sdk.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures checked by the server.
 */
public class SignatureUtil {

    /**
     * Every entry except "signature", sorted by key, joined as k=v with "&" (null as ""), then
     * "&key=" + signKey; the result is the MD5 hex of that text.
     */
    public static String sign(Map<String, String> params, String signKey) {
        // Copying into a TreeMap sorts the keys in natural String order, so the signature does not
        // depend on the caller's map order. The caller's map is never changed.
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("signature");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        // The key is always appended, even when there are no parameters. For example, {b=2, a=1}
        // with key k hashes "a=1&b=2&key=k", and an empty map hashes "&key=k".
        sb.append("&key=").append(signKey);
        return PasswordEncryptor.encrypt(sb.toString());
    }
}

/*
 * Hashes text to a 32-character lowercase MD5 hex string; SignatureUtil uses it to sign requests.
 * Each call gets its own MessageDigest, so no state is shared between calls.
 */
package com.sylavik.games.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Passwords leave the device only as digests, which the server stores and compares.
 */
public class PasswordEncryptor {

    /**
     * MD5 of the UTF-8 text as 32 lowercase hex characters; null gives "".
     */
    public static String encrypt(String text) {
        if (text == null) return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The 0xff mask turns the signed byte into 0..255, so a byte of -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5. The checked exception is rethrown
            // unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}

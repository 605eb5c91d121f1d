/*
 * Reads and writes whole files as UTF-8 text. I/O errors become a log entry, and reads return an
 * empty string, so callers never see an IOException.
 */
package com.sylavik.games.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text files.
 */
public class FileUtils {

    /**
     * Replaces the file's content; failures are logged.
     */
    public static void writeString(File file, String text) {
        // try-with-resources closes the stream even when the write fails. Opening the
        // FileOutputStream truncates the old content first, so a failed write can leave the file
        // empty or partly written.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            SdkLogger.error("write failed: " + file, e);
        }
    }

    /**
     * The whole file as text, or "" when it cannot be read.
     */
    public static String readString(File file) {
        try {
            // The FileInputStream is closed by readStream's finally block, and a file that cannot
            // be opened throws FileNotFoundException, which is an IOException and is caught here
            // too.
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            SdkLogger.error("read failed: " + file, e);
            return "";
        }
    }

    /**
     * The rest of the stream as UTF-8 text, closing it; a null stream gives "".
     */
    public static String readStream(InputStream in) throws IOException {
        if (in == null) return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4 KB chunks until read returns -1. The bytes are gathered first and decoded
            // once at the end, so a multi-byte character split across two chunks still decodes
            // intact.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}

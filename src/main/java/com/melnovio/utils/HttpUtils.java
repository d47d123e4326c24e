/*
 * HTTP helpers: a file name taken from a Content-Disposition header or from a URL path, and a
 * blocking GET that returns the body as UTF-8 text.
 */
package com.melnovio.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

    /**
     * Matches filename*=charset'language'value and captures the value, still percent-encoded, up
     * to the next semicolon.
     */
    private static final Pattern FILENAME_EXT = Pattern.compile(
            "filename\\*\\s*=\\s*[^']*'[^']*'([^;]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Group 2 holds a quoted name and group 3 an unquoted one that runs up to the next semicolon.
     */
    private static final Pattern FILENAME = Pattern.compile(
            "filename\\s*=\\s*(\"([^\"]*)\"|([^;]+))", Pattern.CASE_INSENSITIVE);

    /**
     * The file name of a Content-Disposition header (filename*=charset''name before filename=),
     * or null when the header names none.
     */
    public static String getFileNameFromContentDisposition(String contentDisposition) {
        if (TextUtils.isEmpty(contentDisposition)) {
            return null;
        }
        Matcher m = FILENAME_EXT.matcher(contentDisposition);
        if (m.find()) {
            try {
                // E.g. filename*=UTF-8''a%20b.txt captures a%20b.txt and decodes it to "a b.txt";
                // a bad escape such as %zz throws IllegalArgumentException, and the code falls
                // through to the plain filename= form.
                return stripPath(URLDecoder.decode(m.group(1).trim(), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            }
        }
        m = FILENAME.matcher(contentDisposition);
        if (m.find()) {
            // E.g. filename="dir/x.pdf" gives x.pdf after stripPath, and filename=x.pdf ; size=3
            // gives "x.pdf" once trimmed.
            String name = m.group(2) != null ? m.group(2) : m.group(3).trim();
            return TextUtils.isEmpty(name) ? null : stripPath(name);
        }
        return null;
    }

    /** The last segment of the URL's path, or null when the path has none. */
    public static String getFilenameFromURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String segment = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(segment) ? null : segment;
    }

    /** The body of a GET of that address; IOException unless it answers 200. */
    public static String get(String url, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try {
            // Any status but 200, even 204, throws with the code in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // readText closes the input stream, and the finally block disconnects whether the body
            // was read or an exception was thrown.
            return FileUtils.readText(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String stripPath(String name) {
        // Keeps only the text after the last / or \, so ..\x.txt becomes x.txt; a name ending in a
        // slash becomes empty.
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return slash >= 0 ? name.substring(slash + 1) : name;
    }
}

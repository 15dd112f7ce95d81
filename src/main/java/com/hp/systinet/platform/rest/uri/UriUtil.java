package com.hp.systinet.platform.rest.uri;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers for building and editing REST URIs.
 */
public final class UriUtil {

    /**
     * RFC 3986 unreserved characters; only these, plus the keep set, pass through unescaped.
     */
    private static final String UNRESERVED =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";

    private UriUtil() {
    }

    /**
     * Percent-encodes a query or matrix value: everything but unreserved characters, so "/", "+", ";",
     * "=" and "&" are escaped.
     */
    public static String uriEncode(String value) {
        return encode(value, "");
    }

    /**
     * Percent-encodes a path, keeping its "/" separators.
     */
    public static String uriEncodePath(String path) {
        return encode(path, "/");
    }

    private static String encode(String value, String keep) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        // Works on UTF-8 bytes, so one non-ASCII character becomes several escapes: "é" gives
        // "%C3%A9".
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            // The mask maps each byte to 0..255; bytes 128 and above always fail the c < 128 test
            // and are escaped.
            char c = (char) (b & 0xff);
            if (c < 128 && (UNRESERVED.indexOf(c) >= 0 || keep.indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                // Two upper-case hex digits per byte: a space (0x20) becomes "%20".
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                    .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
        return sb.toString();
    }

    /**
     * Formats a date for the ";datetime=" matrix parameter, ISO 8601 in UTC with milliseconds.
     */
    public static String getDateTimeString(Date date) {
        // A new SimpleDateFormat is built per call because the class is not thread-safe. The 'Z'
        // is a literal and is correct only because the zone is set to GMT next.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * Drops the last n path segments with their slashes; "http://h/a/b/c", 2 gives "http://h/a". A
     * trailing slash does not count as a segment.
     */
    public static String cutLastNSegments(String uri, int n) {
        String result = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
        for (int i = 0; i < n; i++) {
            int idx = result.lastIndexOf('/');
            // Stops once no slash is left, so a large n cannot throw.
            if (idx < 0) {
                break;
            }
            result = result.substring(0, idx);
        }
        return result;
    }

    /**
     * @return the URI without its query string, and without its fragment when dropFragment is set
     */
    public static URI getUriWoutQueryString(URI uri, boolean dropFragment) {
        String str = uri.toString();
        // The fragment is split off first, because a "?" inside a fragment must not be taken for
        // the query.
        int hash = str.indexOf('#');
        String fragment = hash < 0 ? "" : str.substring(hash);
        if (hash >= 0) {
            str = str.substring(0, hash);
        }
        int query = str.indexOf('?');
        if (query >= 0) {
            str = str.substring(0, query);
        }
        return URI.create(dropFragment ? str : str + fragment);
    }

    /**
     * Sets name=value in a raw query string (which may be null), replacing every earlier value of name.
     * The value is encoded here; the result has no leading "?".
     */
    public static String setQueryStringParam(String rawQuery, String name, String value) {
        StringBuilder sb = new StringBuilder();
        if (rawQuery != null) {
            for (String param : rawQuery.split("&")) {
                int eq = param.indexOf('=');
                String paramName = eq < 0 ? param : param.substring(0, eq);
                // Empty pieces from "&&" or a trailing "&" are dropped together with every earlier
                // value of name. Names match exactly against the raw, still-encoded text.
                if (param.isEmpty() || paramName.equals(name)) {
                    continue;
                }
                // Other parameters are copied raw, so they are not encoded twice.
                sb.append(param).append('&');
            }
        }
        // The new pair always goes last, and only the value is encoded: "a=1&b=2&a=3" with a and
        // "x y" gives "b=2&a=x%20y".
        return sb.append(name).append('=').append(uriEncode(value)).toString();
    }
}

// Stand-in for the in-house REST framework: percent-escaping of URI path segments and matrix values.
package org.hp.symphony.rest.uri;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class UriEncoder {

    private static final String SAFE = "-._~!$&'()*+:@";

    private UriEncoder() {
    }

    /**
     * Escapes everything but unreserved characters and a few sub-delimiters, so the result can sit in a path
     * segment or matrix value: '/', ';', '=', ',', '?', '#', '%', space and non-ASCII are all escaped (UTF-8).
     */
    public static String escapeMatrix(String s, boolean unused) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c < 0x80 && (Character.isLetterOrDigit(c) || SAFE.indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
        return sb.toString();
    }

    /** Percent-decodes (UTF-8); '+' stays literal and a malformed escape is kept as it is. */
    public static String unescapeString(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
            int lo = hi >= 0 ? Character.digit(s.charAt(i + 2), 16) : -1;
            if (c == '%' && lo >= 0) {
                out.write(hi << 4 | lo);
                i += 2;
            } else {
                byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                    bytes = s.substring(i, ++i + 1).getBytes(StandardCharsets.UTF_8);
                }
                out.write(bytes, 0, bytes.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

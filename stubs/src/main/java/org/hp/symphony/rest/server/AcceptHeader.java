// Stand-in for the in-house REST framework: a parsed Accept header (media ranges with q-values).
package org.hp.symphony.rest.server;

import java.util.ArrayList;
import java.util.List;

import org.hp.symphony.rest.mime.MediaType;

public class AcceptHeader {

    /** One media range of the header with its q-value. */
    static final class Range {
        final String text;
        final MediaType type;
        final double q;

        Range(String text, double q) {
            this.text = text;
            this.type = MediaType.valueOf(text);
            this.q = q;
        }

        /** 0 without wildcards, 1 for a subtype wildcard, 2 for the full wildcard. */
        int wildcards() {
            return text.startsWith("*") ? 2 : text.contains("*") ? 1 : 0;
        }
    }

    private final List<Range> ranges = new ArrayList<Range>();

    /** An absent or empty header accepts everything. */
    AcceptHeader(String header) {
        for (String item : (header == null || header.trim().isEmpty() ? "*/*" : header).split(",")) {
            StringBuilder type = new StringBuilder();
            double q = 1;
            for (String param : item.split(";")) {
                param = param.trim();
                if (param.startsWith("q=") && type.length() > 0) {
                    try {
                        q = Double.parseDouble(param.substring(2));
                    } catch (NumberFormatException e) {
                        q = 0;
                    }
                } else if (!param.isEmpty()) {
                    type.append(type.length() > 0 ? ";" : "").append(param);
                }
            }
            if (type.indexOf("/") > 0) {
                ranges.add(new Range(type.toString(), q));
            }
        }
    }

    /** The most specific range matching the type (parameters ignored, wildcards on either side), or null. */
    Range match(MediaType type) {
        Range best = null;
        for (Range r : ranges) {
            if (r.type.matches(type) && (best == null || r.wildcards() < best.wildcards())) {
                best = r;
            }
        }
        return best;
    }

    public boolean isAcceptable(MediaType type) {
        Range r = match(type);
        return r != null && r.q > 0;
    }
}

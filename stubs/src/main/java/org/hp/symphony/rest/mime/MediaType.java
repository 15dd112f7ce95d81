// Stand-in for the REST framework's media type value: "type/subtype;name=value" with value-based equality.
package org.hp.symphony.rest.mime;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class MediaType {

    public static final MediaType XML = valueOf("application/xml");
    public static final MediaType ATOM = valueOf("application/atom+xml");

    private final String type;
    private final String subtype;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    private MediaType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public static MediaType valueOf(String value) {
        String[] parts = value.split(";");
        String full = parts[0].trim().toLowerCase(Locale.ROOT);
        if (full.equals("*")) {
            full = "*/*";
        }
        int slash = full.indexOf('/');
        if (slash <= 0 || slash == full.length() - 1) {
            throw new IllegalArgumentException("Invalid media type: " + value);
        }
        MediaType mt = new MediaType(full.substring(0, slash), full.substring(slash + 1));
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                String v = parts[i].substring(eq + 1).trim();
                if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                mt.parameters.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.ROOT), v);
            }
        }
        return mt;
    }

    /** Type and subtype agree, ignoring parameters; "*" on either side matches anything. */
    public boolean matches(MediaType other) {
        return (type.equals("*") || other.type.equals("*") || type.equals(other.type))
                && (subtype.equals("*") || other.subtype.equals("*") || subtype.equals(other.subtype));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaType)) {
            return false;
        }
        MediaType m = (MediaType) o;
        return type.equals(m.type) && subtype.equals(m.subtype) && parameters.equals(m.parameters);
    }

    @Override
    public int hashCode() {
        return (type.hashCode() * 31 + subtype.hashCode()) * 31 + parameters.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type).append('/').append(subtype);
        for (Map.Entry<String, String> p : parameters.entrySet()) {
            sb.append(';').append(p.getKey()).append('=').append(p.getValue());
        }
        return sb.toString();
    }
}

// Stand-in for the repository server's API: an artifact identifier.
package com.hp.systinet.repository.sdm.properties;

import java.util.UUID;
import java.util.regex.Pattern;

public final class Uuid {

    private static final Pattern FORMAT = Pattern.compile("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}");

    private final String value;

    /** Throws IllegalArgumentException when the text is not a canonical UUID. */
    public Uuid(String value) {
        if (value == null || !FORMAT.matcher(value).matches()) {
            throw new IllegalArgumentException("not a UUID: " + value);
        }
        this.value = value.toLowerCase();
    }

    public static Uuid random() {
        return new Uuid(UUID.randomUUID().toString());
    }

    public boolean equals(Object o) {
        return o instanceof Uuid && ((Uuid) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value;
    }
}

// Stand-in for the repository server's API: property value helpers.
package com.hp.systinet.repository.util;

import com.hp.systinet.repository.sdm.properties.Uuid;

public final class PropertiesUtil {

    private PropertiesUtil() {
    }

    /** Throws IllegalArgumentException when the text is not a UUID. */
    public static Uuid toUuid(String text) {
        return new Uuid(text);
    }
}

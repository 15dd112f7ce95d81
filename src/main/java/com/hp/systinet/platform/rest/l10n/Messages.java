package com.hp.systinet.platform.rest.l10n;

import java.util.Locale;

/**
 * Platform REST Messages
 * 
 * 
 */
public class Messages {
    /**
     * get string for given key and default locale
     * 
     * @param key string key
     * @return locale-dependent string
     */
    public static String getString(String key) {
        // The text is resolved at once against the JVM default locale, not the locale of the
        // requesting client.
        return new L10nPlatformRest(key).getString(Locale.getDefault());
    }

    /**
     * @param key string key
     * @return L10nPlatformRest
     */
    public static L10nPlatformRest getMessage(String key) {
        // Resolution is deferred here, so the caller can pick the locale or add arguments later.
        return new L10nPlatformRest(key);
    }
}

/*
 * Localized message for a key and optional arguments, whose text comes from the restmessages
 * bundle in this class's package, resolved per locale.
 */
package com.hp.systinet.platform.rest.l10n;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

/**
 * PlatformRest localization proxy
 * 
 * 
 */
public class L10nPlatformRest extends L10n {
    /**
     * For this package the base name is com.hp.systinet.platform.rest.l10n.restmessages.
     */
    private static final String BUNDLE_NAME = L10nPlatformRest.class.getPackage().getName() + ".restmessages";

    @Override
    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }

    public L10nPlatformRest(String key) {
        super(key);
    }

    public L10nPlatformRest(String key, Object[] arguments) {
        super(key, arguments);
    }
}

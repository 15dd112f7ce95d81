/*
 * Does the same bundle lookup as L10nPlatformRest but extends a different L10n base type, which
 * PrimitiveValuesParserImpl needs when it builds PlatformRestException messages.
 */
package com.hp.systinet.platform.rest.l10n;

import com.hp.symphony.rest.l10n.L10n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * PlatformRest localization proxy
 * 
 * 
 */
public class L10nPlatformRestCompat extends L10n {
    /**
     * Derived from L10nPlatformRest's package, so both classes read one shared restmessages
     * bundle.
     */
    private static final String BUNDLE_NAME = L10nPlatformRest.class.getPackage().getName() + ".restmessages";
    
    public L10nPlatformRestCompat(String key) {
		super(key);
        }
    
    public L10nPlatformRestCompat(String key, Object[] arguments) {
		super(key, arguments);
    }
    
    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }

  }

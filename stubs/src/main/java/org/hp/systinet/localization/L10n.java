// Stand-in for the product's localized message base: a bundle key plus arguments, the same as the REST framework's.
package org.hp.systinet.localization;

public abstract class L10n extends com.hp.symphony.rest.l10n.L10n {

    protected L10n(String key) {
        super(key);
    }

    protected L10n(String key, Object[] args) {
        super(key, args);
    }
}

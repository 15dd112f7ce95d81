// Stand-in for the product's localized message base: a bundle key plus arguments.
package org.hp.systinet.localization;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class L10n {

    private final String key;
    private final List<Object> args = new ArrayList<Object>();

    protected L10n(String key) {
        this(key, null);
    }

    protected L10n(String key, Object[] args) {
        this.key = key;
        if (args != null) {
            this.args.addAll(Arrays.asList(args));
        }
    }

    protected abstract ResourceBundle getBundle(Locale locale);

    public L10n arg(Object arg) {
        args.add(arg);
        return this;
    }

    public String getString() {
        return getString(Locale.getDefault());
    }

    /** The bundle text for the key, MessageFormat-ed when there are arguments; the key itself when missing. */
    public String getString(Locale locale) {
        String pattern;
        try {
            pattern = getBundle(locale).getString(key);
        } catch (MissingResourceException e) {
            return args.isEmpty() ? key : key + " " + args;
        }
        return args.isEmpty() ? pattern : new MessageFormat(pattern, locale).format(args.toArray());
    }

    @Override
    public String toString() {
        return getString();
    }
}

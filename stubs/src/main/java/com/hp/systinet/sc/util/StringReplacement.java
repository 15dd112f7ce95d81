// Stand-in for the product's string utilities: regex replacement whose replacement text is computed per match.
package com.hp.systinet.sc.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringReplacement {

    public interface Replacer {
        /** Returns the replacement of the current match, or null to keep the matched text. */
        String replace(Matcher match);
    }

    private StringReplacement() {
    }

    public static String dynamicReplace(String text, String regex, Replacer replacer) {
        if (text == null) {
            return null;
        }
        Matcher m = Pattern.compile(regex).matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String replacement = replacer.replace(m);
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement == null ? m.group() : replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}

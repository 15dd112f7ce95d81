/*
 * Turns a user search string into a database pattern by copying it character by character and
 * replacing each * with %. The result can be wrapped in an optional prefix and suffix.
 */
package com.hp.systinet.platform.rest.parsing.impl;

import com.hp.systinet.platform.rest.parsing.StringLexer;

import org.apache.commons.lang.Validate;

/**
 * Implementation of a {@link StringLexer} interface.
 * 
 */
public class StringLexerImpl implements StringLexer {

    /**
     * @see com.hp.systinet.platform.rest.parsing.StringLexer#tokenize(java.lang.String)
     */
    public String tokenize(String stringToken) {
        // A null token is rejected here, and the nulls passed on mean no prefix and no suffix.
        Validate.notNull(stringToken);
        return tokenize(stringToken, null, null);
    }

    /**
     * 
     * @see com.hp.systinet.platform.rest.parsing.StringLexer#tokenize(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public String tokenize(String stringToken, String prefix, String suffix) {
        Validate.notNull(stringToken);

        // The capacity is the exact final length, because replacing * with % never changes the
        // length.
        StringBuffer retVal = new StringBuffer(stringToken.length()
                + (prefix != null ? prefix.length() : 0)
                + (suffix != null ? suffix.length() : 0));

        // A null prefix and an empty prefix are both skipped, and the suffix is handled the same
        // way.
        if (prefix != null && prefix.length() > 0) {
            retVal.append(prefix);
        }

        char[] charInput = stringToken.toCharArray();

        for (int i = 0; i < charInput.length; i++) {
            char c = charInput[i];
            // Only * is translated, so any other character, % included, is copied as is;
            // tokenize("ab*c", "%", "%") gives "%ab%c%".
            switch (c) {
                case '*':
                    retVal.append("%");
                    break;
                default:
                    retVal.append(c);
                    break;
            }
        }

        if (suffix != null && suffix.length() > 0) {
            retVal.append(suffix);
        }

        return retVal.toString();
    }
}

/*
 * Tests StringLexerImpl's wildcard handling and PrimitiveValuesParserImpl's conversion of filter
 * text to typed values, including how a bad date is reported.
 */
package com.hp.systinet.platform.rest.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.parsing.impl.PrimitiveValuesParserImpl;
import com.hp.systinet.platform.rest.parsing.impl.StringLexerImpl;
import com.hp.systinet.platform.rest.uri.impl.PlatformRestUriParserImpl;
import com.hp.systinet.repository.sdm.ValuesFactory;

import java.util.Date;

import org.junit.Test;

/** The filter values of the feeds: wildcards and primitive values. */
public class ParsingTest {

    /**
     * JUnit 4 makes a new instance for each test, so the instance initializer below gives each
     * test a freshly wired parser.
     */
    private final PrimitiveValuesParserImpl parser = new PrimitiveValuesParserImpl();
    {
        parser.setValuesFactory(new ValuesFactory());
        parser.setPlatformRestUriParser(new PlatformRestUriParserImpl());
    }

    @Test
    public void lexerTurnsStarsIntoWildcardsAndAddsAffixes() {
        // The lexer turns "pay*ment" into "pay%ment", then wraps it in the prefix and suffix "%"
        // to give "%pay%ment%".
        assertEquals("%pay%ment%", new StringLexerImpl().tokenize("pay*ment", "%", "%"));
    }

    @Test
    public void primitiveValuesAreParsedByClass() {
        assertEquals(Integer.valueOf(5), parser.parsePrimitiveValue("5", Integer.class, false));
        // Upper-case "TRUE" is expected to give FALSE, not TRUE.
        assertEquals(Boolean.FALSE, parser.parsePrimitiveValue("TRUE", Boolean.class, false));
        assertEquals(new Date(0), parser.parsePrimitiveValue("1970-01-01T00:00:00Z", Date.class, false));
    }

    @Test
    public void badDateIsAClientError() {
        try {
            parser.parsePrimitiveValue("yesterday", Date.class, false);
            fail("yesterday parsed");
        } catch (PlatformRestException e) {
            // The failure surfaces as a PlatformRestException carrying HTTP 400, not as a parse
            // error from the JDK.
            assertEquals(400, e.getHttpStatus());
        }
    }
}

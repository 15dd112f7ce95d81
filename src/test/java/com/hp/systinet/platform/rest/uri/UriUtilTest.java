/*
 * Checks the static helpers of UriUtil: percent-encoding of values and paths, setting a query
 * parameter, cutting path segments and the query string, and formatting a date as ISO UTC.
 */
package com.hp.systinet.platform.rest.uri;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.util.Date;

import org.junit.Test;

public class UriUtilTest {

    @Test
    public void encodingEscapesValueSeparatorsButPathKeepsSlashes() {
        assertEquals("a%2Fb%2Bc%3Bd%20e", UriUtil.uriEncode("a/b+c;d e"));
        assertEquals("/docs/a%20b.txt", UriUtil.uriEncodePath("/docs/a b.txt"));
    }

    @Test
    public void queryParameterIsSetOrReplaced() {
        assertEquals("start-index=3", UriUtil.setQueryStringParam(null, "start-index", "3"));
        String replaced = UriUtil.setQueryStringParam("start-index=1&page-size=2", "start-index", "3");
        // The old start-index is removed and the new one is appended at the end, so the parameter
        // order changes.
        assertEquals("page-size=2&start-index=3", replaced);
    }

    @Test
    public void segmentsAndQueryAreCut() {
        // Cutting 2 segments removes "s/u" and leaves the artifact segment as the last one.
        assertEquals("http://h/platform/rest/artifact", UriUtil.cutLastNSegments("http://h/platform/rest/artifact/s/u", 2));
        // With true, the fragment "#f" is dropped along with the query.
        assertEquals("http://h/a/b", UriUtil.getUriWoutQueryString(URI.create("http://h/a/b?x=1#f"), true).toASCIIString());
    }

    @Test
    public void dateTimeStringIsIsoUtc() {
        // 1000 ms is shown with millisecond precision as 00:00:01.000 and a Z suffix.
        assertEquals("1970-01-01T00:00:01.000Z", UriUtil.getDateTimeString(new Date(1000)));
    }
}

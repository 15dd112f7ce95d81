package com.hp.systinet.platform.rest.uri.impl;

import com.hp.systinet.platform.rest.uri.PlatformRestUriParser;

import java.util.Date;

import org.apache.xmlbeans.GDateBuilder;

/**
 * Parses URI values with the xmlbeans schema-type parsers.
 */
public class PlatformRestUriParserImpl implements PlatformRestUriParser {

    public Date getDateTime(String value) {
        // Null is rejected with the same exception type the interface declares for bad text.
        if (value == null) {
            throw new IllegalArgumentException("missing xs:dateTime value");
        }
        // GDateBuilder throws IllegalArgumentException on text that is no xs date/time at all.
        GDateBuilder builder = new GDateBuilder(value.trim());
        // GDateBuilder also accepts date-only or time-only forms; those are refused here.
        if (!builder.hasDate() || !builder.hasTime()) {
            throw new IllegalArgumentException("not an xs:dateTime: " + value);
        }
        // normalize brings the fields into range and the zone to UTC before the Date is taken.
        builder.normalize();
        return builder.getDate();
    }
}

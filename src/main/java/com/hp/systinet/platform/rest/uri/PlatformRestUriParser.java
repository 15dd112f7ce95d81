package com.hp.systinet.platform.rest.uri;

import java.util.Date;

/**
 * Parses values found in REST URIs.
 */
public interface PlatformRestUriParser {

    /**
     * Parses an xs:dateTime value (e.g. the ";datetime=" matrix parameter).
     *
     * @throws IllegalArgumentException if the value is not a valid xs:dateTime
     */
    Date getDateTime(String value);
}

package com.hp.systinet.platform.rest.builders;

/**
 * Turns the URI a request came in on into the configured public URI used in responses.
 */
public interface PlatformRestUriTransformer {

    /**
     * Takes the URI exactly as received; the returned string is the one responses should carry.
     */
    String requestUriToResponseUri(String originalUri);
}

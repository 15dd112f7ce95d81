package com.hp.systinet.platform.rest.ext;

import org.hp.symphony.rest.server.Response;

/**
 * Allows to system integrators to do custom post-processing of responses before they are returned.
 *
 */
public interface ResponsePostProcessor {

    /**
     * Can modify any part of a response. Returns either unchanged or modified response.
     * @param response the response to be post-processed
     * @return The response that was passed in or a new response that will be returned to the output.
     */
    Response postProcessResponse(Response response);
}

package com.hp.systinet.platform.rest.ext.impl;

import com.hp.systinet.platform.rest.ext.ResponsePostProcessor;

import org.hp.symphony.rest.server.Response;

/**
 * Implementation of ResponsePostProcessor. Will add Cache-Control headers to successful (2xx) responses but
 * only if none of the Cache-Control headers are defined yet at the time ResponsePostProcessorImpl is called.
 *
 */
public class ResponsePostProcessorImpl implements ResponsePostProcessor {

    private static final String HTTP_HEADER_CACHE_CONTROL = "Cache-Control";
    private static final String HTTP_HEADER_PRAGMA = "Pragma";

    public Response postProcessResponse(Response response) {

        int statusCode = response.getStatusCode();
        // Only 2xx responses get cache headers; errors and redirects pass through untouched.
        if (statusCode < 200 || statusCode >= 300) {
            // if status code is not between 200 and 299(inclusive) return response without post-processing 
            return response;
        }

        boolean pragmaSet = response.getHeader(HTTP_HEADER_PRAGMA) != null;
        boolean cacheControlSet = response.getHeader(HTTP_HEADER_CACHE_CONTROL) != null;

        // No cache headers are defined.
        // Let's add Cache-Control headers(Pragma is for HTTP 1.0).
        if (!pragmaSet && !cacheControlSet) {
            response.setHeader(HTTP_HEADER_PRAGMA, "public");
            // max-age=0 means that the client will revalidate the response making sure it is not stale.
            response.setHeader(HTTP_HEADER_CACHE_CONTROL, "max-age=0");
        }

        // Return the possibly modified response
        return response;
    }
}

/*
 * Serves the logical hierarchy document held by the SdmHolder as application/xml for GET requests,
 * streaming it from the holder into the response output.
 */
package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.io.IOUtils;
import com.hp.systinet.platform.rest.dispatcher.RootDispatcher;
import com.hp.systinet.repository.structures.SdmHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;

@DispatchedPath(value = "/logical-hierarchy", parent = SystemFeedDispatcher.class)
public class LogicalHierarchyDispatcher extends RootDispatcher {

    /**
     * SystemFeedDispatcher uses this value to build the relative link and id of its logical
     * hierarchy entry, so it must stay in step with the dispatched path above.
     */
    public static final String DISPATCHED_PATH = "logical-hierarchy";

    private SdmHolder sdmHolder;

    public void setSdmHolder(SdmHolder sdmHolder) {
        this.sdmHolder = sdmHolder;
    }

    public SdmHolder getSdmHolder() {
        return sdmHolder;
    }

    @HttpMethods(HttpMethod.GET)
    @ProducedMime("application/xml")
    public Response getSdm(RestContext request) {
        auditRequest(request);
        Response response = new Response();
        final InputStream sdmConfigStream = getSdmHolder().getLogicalHierarchyStream();
        // When the holder has no stream, null is returned instead of a response.
        if (sdmConfigStream == null) {
            return null;
        }

        response.setHeader("Content-Type", "application/xml");

        // The representation is write-only: reading into it throws, and writing copies the
        // holder's stream to the output when the response is rendered.
        response.setRepresentation(new Representation() {

            public void from(InputStream input) throws IOException {
                throw new UnsupportedOperationException("Not supported");
            }

            public void to(OutputStream output) throws IOException {
                IOUtils.copyStream(sdmConfigStream, output);
            }
        });

        // The optional post-processor may replace the response.
        if (getResponsePostProcessor() != null) {
            response = getResponsePostProcessor().postProcessResponse(response);
        }
        return response;
    }
}

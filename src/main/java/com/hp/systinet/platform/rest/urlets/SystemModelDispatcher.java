/*
 * Serves an HTTP GET under the system feed's model path by streaming the SDM configuration held in
 * an injected SdmHolder back as XML. The request is audited, a Response is built whose body is
 * written lazily from the holder's stream, and an optional post-processor may replace that
 * Response before it is returned.
 */
package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.io.IOUtils;
import com.hp.systinet.platform.rest.dispatcher.RootDispatcher;
import com.hp.systinet.repository.structures.SdmHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;

@DispatchedPath(value = "/model", parent = SystemFeedDispatcher.class)
public class SystemModelDispatcher extends RootDispatcher {


	public static final String DISPATCHED_PATH = "model";

    /**
     * Must be injected before any response body is written, because the stream is read from it
     * only at write time.
     */
    private SdmHolder sdmHolder;

    public void setSdmHolder(SdmHolder sdmHolder) {
        this.sdmHolder = sdmHolder;

    }

    public SdmHolder getSdmHolder() {
        return sdmHolder;
    }


    /**
     * Lombok rethrows checked exceptions here without declaring them.
     */
    @SneakyThrows
    @HttpMethods(HttpMethod.GET)
    @ProducedMime("application/xml")
    public Response getSdm(final RestContext req) {
        auditRequest(req);

        Response res = new Response();
        res.setHeader("Content-Type", "application/xml");
        // Write-only body, so feeding input into it fails.
        res.setRepresentation(new Representation() {
            public void from(InputStream in) throws IOException {
                throw new UnsupportedOperationException("Not supported");
            }

            @Override
            public void to(OutputStream out) throws IOException {
                // The stream is fetched on each call to to(), not when getSdm runs.
                InputStream in = getSdmHolder().getSdmConfigStream();
                IOUtils.copyStream(in, out);

            }
        });

        // The post-processor's result replaces res entirely.
        if (getResponsePostProcessor() != null) {
            res = getResponsePostProcessor().postProcessResponse(res);
        }

        return res;
    }

}

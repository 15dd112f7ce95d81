/*
 * Answers reads of the root path with an Atom service document. The request is audited first.
 * Then, inside doControlledDispatch, a private RootUrlet subclass produces the document, taking
 * its collections from the injected ServiceDocumentBuilder, and the result is rendered in the
 * request's output media type and labelled application/atomsvc+xml.
 */
package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.platform.rest.builders.PlatformRestUriTransformer;
import com.hp.systinet.platform.rest.builders.ServiceDocumentBuilder;
import com.hp.systinet.platform.rest.dispatcher.RootDispatcher;

import java.util.List;
import java.util.concurrent.Callable;

import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.RootUrlet;
import org.hp.symphony.rest.server.ServiceDocumentCollection;
import org.hp.symphony.rest.server.UniformInterface;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.ProducedMime;

@DispatchedPath(value = "/", parent = {})
public class ServiceDocumentDispatcher extends RootDispatcher {

    private ServiceDocumentBuilder serviceDocumentBuilder;
    private PlatformRestUriTransformer uriTransformer;
    // Created along with the dispatcher, but it reaches the builder through the getter on each
    // request, so the builder may be injected after construction.
    private RootUrlet rootUrlet = new CustomServiceDocumentUrlet();

    public void setUriTransformer(PlatformRestUriTransformer uriTransformer) {
        this.uriTransformer = uriTransformer;
    }

    public PlatformRestUriTransformer getUriTransformer() {
        return uriTransformer;
    }

    public void setServiceDocumentBuilder(ServiceDocumentBuilder serviceDocumentBuilder) {
        this.serviceDocumentBuilder = serviceDocumentBuilder;
    }

    public ServiceDocumentBuilder getServiceDocumentBuilder() {
        return serviceDocumentBuilder;
    }

    public RootUrlet getRootUrlet() {
        return rootUrlet;
    }

    @UniformInterface.Read
    @ProducedMime("application/atomsvc+xml")
    public Response dispatch(final RestContext request) {
        auditRequest(request);

        return doControlledDispatch(request, true, true, new Callable<Response>() {
            public Response call() throws Exception {
                Response response =
                        new Response(rootUrlet.getServiceDocument(request).getRepresentation(request.getOutputMediaType()));
                // The Content-Type is set to the service document type whatever output media type
                // was used for rendering.
                response.setHeader("Content-Type", "application/atomsvc+xml");
                return response;
            }
        });
    }


    private class CustomServiceDocumentUrlet extends RootUrlet {

        @Override
        public List<ServiceDocumentCollection> getCollections(RestContext request) {
            // Collections are rebuilt from the builder on every call rather than cached.
            return getServiceDocumentBuilder().buildServiceDocument();
        }
    }

}

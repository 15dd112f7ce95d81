/*
 * Serves the collection of artifacts for one SDM name: GET returns a paged Atom feed and POST
 * creates a new artifact from an XML body. Both handlers first test an HTTP precondition keyed on
 * the SDM name, If-None-Match for reads and If-Match for writes, and do the work only when it is
 * met. A failed read condition yields not modified, and a failed write condition yields
 * precondition failed.
 */
package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.platform.rest.dispatcher.FeedDispatcherParent;
import com.hp.systinet.platform.rest.structures.ArtifactPagedResult;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;

import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.ConsumedMime;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;

@DispatchedPath(ArtifactSdmFeedDispatcher.DISPATCHED_PATH)
public class ArtifactSdmFeedDispatcher extends FeedDispatcherParent {
    
    /**
     * The -opt part adds ';' and the -join part adds 'domain=value' only when domain is given, so
     * both /artifact/someSdm and /artifact;domain=d1/someSdm match, with domain left unbound in
     * the first case.
     */
    static final String DISPATCHED_PATH = "/artifact{-opt|;|domain}{-join|;|domain}/{artifactSdmName}";

    public ArtifactSdmFeedDispatcher() {
        super("artifactSdmName");
    }
    
    /**
     * Provides entry to all artifacts in Atom format.
     * 
     * @param request
     *            rest context
     * @param httpRequest
     *            HTTP servlet request
     * @param domainId
     *            domain ID
     * @param sdmName
     *            SDM name
     * @return data response
     */
    @HttpMethods(HttpMethod.GET)
    @ProducedMime("application/atom+xml;type=feed")
    public Response getArtifactFeed(final RestContext request, final HttpServletRequest httpRequest, @UriVariableBinding("domain") final String domainId,
            @UriVariableBinding("artifactSdmName") final String sdmName) {
        auditRequest(request);
        return doControlledDispatch(request, true, true, new Callable<Response>() {
            public Response call() throws Exception {
                if (isRequestConditionMet(request, sdmName, "If-None-Match")) {
                    FindCommand[] _findCommand = new FindCommand[1];
                    // No artifact identifier is passed, only the SDM name and the domain from the
                    // path, so the query is not limited to one artifact.
                    ArtifactPagedResult pagedResult = findArtifactsByParams(request, httpRequest, sdmName, null, domainId, _findCommand);
                    // The selector comes from the registry's descriptor for the SDM name, because
                    // the feed holds many artifacts and there is no single artifact to take a
                    // descriptor from.
                    ArtifactPartSelector ps = getIncludeExcludeArtifactPartSelector(request, getArtifactRegistry().getArtifactDescriptor(sdmName), false);
                    return buildArtifactSdmFeedResponse(request, pagedResult, sdmName, ps);
                } else {
                    return buildFeedNotModifiedResponse(sdmName);
                }
            }
        });
    }

    /**
     * Add artifact with data sent in request entity.
     * 
     * @param request
     *            rest context
     * @param httpRequest
     *            HTTP servlet request
     * @param sdmName
     *            SDM name
     * @return response
     */
    @HttpMethods(HttpMethod.POST)
    @ProducedMime("application/atom+xml")
    @ConsumedMime("application/xml")
    public Response addArtifact(final RestContext request, final HttpServletRequest httpRequest, @UriVariableBinding("artifactSdmName") final String sdmName) {
        return doControlledDispatch(request, true, false, new Callable<Response>() {
            public Response call() throws Exception {
                if (isRequestConditionMet(request, sdmName, "If-Match")) {
                    // This is a two-argument call, so it resolves to the inherited addArtifact
                    // rather than recursing into this three-argument handler.
                    return addArtifact(request, sdmName);
                } else {
                    return buildFeedPreconditionFailedResponse(sdmName);
                }
            }
        });
    }
}

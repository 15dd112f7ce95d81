/*
 * Serves GET requests for the relations of one artifact as an Atom feed, at a path nested under
 * the artifact entry resource. The handler loads a minimal artifact and runs a conditional check
 * that also yields the entity tag. Only when that check passes does it load and resolve the
 * artifact's relations before building the feed; otherwise it answers not modified with the same
 * tag.
 */
package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.lang.Reference;
import com.hp.systinet.platform.rest.dispatcher.FeedDispatcherParent;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;

import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;

/**
 * Nested under the artifact entry path, whose template defines the artifactSdmName, uuidOrName,
 * revision, datetime and domain variables bound below; a request such as
 * artifact/someSdm/abc;rev=2/relation reaches this handler.
 */
@DispatchedPath(value = "/relation", parent = ArtifactEntryDispatcher.class)
public class ArtifactRelationsFeedDispatcher extends FeedDispatcherParent {

    protected ArtifactRelationsFeedDispatcher() {
        super("relation");
    }

    /**
     * Provides entry to artifact relations in Atom format.
     * 
     * @param request
     *            rest context
     * @param httpRequest
     *            HTTP servlet request
     * @param sdmName
     *            SDM name
     * @param uuidOrName
     *            UUID or name
     * @param revision
     *            revision
     * @param datetimeStr
     *            date of artifact state
     * @param domain
     *            domain ID
     * @return data response
     */
    @HttpMethods(HttpMethod.GET)
    @ProducedMime("application/atom+xml;type=feed")
    public Response getArtifactFeed(final RestContext request, final HttpServletRequest httpRequest,
            @UriVariableBinding("artifactSdmName") final String sdmName, @UriVariableBinding("uuidOrName") final String uuidOrName,
            @UriVariableBinding("revision") final Integer revision, @UriVariableBinding("datetime") final String datetimeStr,
            @UriVariableBinding("domain") final String domain) {
        auditRequest(request);
        return doControlledDispatch(request, true, false, new Callable<Response>() {
            public Response call() throws Exception {
                ArtifactBase artifact = getArtifactMinimal(sdmName, uuidOrName, revision, datetimeStr, domain, null);
                // Starts null and is read after the check on both branches, so the tag produced
                // during isArtifactModifiedSince is the one sent with the feed or with the
                // not-modified answer.
                Reference<String> eTagHolder = new Reference<String>(null);
                if (isArtifactModifiedSince(request, artifact, eTagHolder, true, false)) {
                    Long lastChange = getRestArtifactDao().getArtifactLastChangeTimestamp(artifact.get_uuid().toString(), artifact.get_revision());
                    // Relations are fetched onto the minimal artifact before resolution, so the
                    // resolver works on loaded relation data rather than on the bare lookup
                    // result.
                    getRepositoryService().fetchArtifactProperties(artifact, ArtifactPartSelector.RELATIONS);
                    getRelationResolver().resolveValidRelations(artifact, ArtifactPartSelector.RELATIONS);
                    return buildArtifactRelationsFeedResponse(artifact, request, sdmName, uuidOrName, new Date(lastChange), eTagHolder.getValue());
                } else {
                    return buildNotModifiedResponse(artifact, eTagHolder.getValue());
                }
            }
        });
    }
}

package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.lang.ExecutableParametrized;
import com.hp.systinet.lang.Reference;
import com.hp.systinet.platform.rest.dispatcher.FeedDispatcherParent;
import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.platform.rest.structures.ArtifactPagedResult;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;

/**
 * Mounted under the SDM feed path, so the domain and artifactSdmName variables come from the
 * parent template.
 */
@DispatchedPath(value = "/{uuidOrName}/history", parent = ArtifactSdmFeedDispatcher.class)
public class ArtifactHistoryFeedDispatcher extends FeedDispatcherParent {

    /**
     * The argument to super is this feed's name.
     */
    protected ArtifactHistoryFeedDispatcher() {
        super("history");
    }

    /**
     * Provides history feed for artifact in Atom format.
     * 
     * @param request
     *            rest context
     * @param httpRequest
     *            HTTP servlet request
     * @param domainId
     *            domain ID
     * @param sdmName
     *            SDM name
     * @param uuidOrName
     *            UUID or name
     * @return data response
     */
    @HttpMethods(HttpMethod.GET)
    @ProducedMime("application/atom+xml;type=feed")
    public Response getArtifactFeed(final RestContext request, final HttpServletRequest httpRequest, @UriVariableBinding("domain") final String domainId,
            @UriVariableBinding("artifactSdmName") final String sdmName, @UriVariableBinding("uuidOrName") final String uuidOrName) {
        auditRequest(request);
        return doControlledDispatch(request, true, true, new Callable<Response>() {
            public Response call() throws Exception {
                ArtifactBase art = getArtifactMinimal(sdmName, uuidOrName, null, null, domainId, null);
                // A missing artifact is reported as COLLECTION_NOT_FOUND, since the history feed
                // is a collection.
                if (art == null) {
                    throw new PlatformRestException(new L10nPlatformRestCompat("artifact.not.found").arg(sdmName + "/" + uuidOrName),
                            RestErrorCodes.COLLECTION_NOT_FOUND);
                }
                // eTagHolder is filled by isArtifactModifiedSince and reused for the not-modified
                // response.
                Reference<String> eTagHolder = new Reference<String>();
                if (isArtifactModifiedSince(request, art, eTagHolder)) {
                    // The history is found by SDM name and uuidOrName with no domain. The domain
                    // is only used in the lookup above.
                    ArtifactPagedResult pagedResult = findArtifactsByParams(request, httpRequest, sdmName, uuidOrName, null, null, null);
                    // The feed's updated time comes from the last change of the current revision.
                    // new Date needs a non-null timestamp.
                    Long lastChange = getRestArtifactDao().getArtifactLastChangeTimestamp(art.get_uuid().toString(), art.get_revision());
                    ArtifactPartSelector ps = getIncludeExcludeArtifactPartSelector(request, art.getArtifactDescriptor(), false);
                    return buildArtifactHistoryFeedResponse(art, request, pagedResult, sdmName, uuidOrName, new Date(lastChange), ps);
                } else {
                    return buildNotModifiedResponse(art, eTagHolder.getValue());
                }
            }
        });
    }

    /**
     * Purges artifact.
     * 
     * @param request
     *            rest context
     * @param httpRequest
     *            HTTP servlet request
     * @param sdmName
     *            SDM name
     * @param uuidOrName
     *            UUID or artifact name
     * @param revision
     *            revision of artifact to purge (optional)
     * @param datetimeStr
     *            datetime
     * @return response
     */
    @HttpMethods(HttpMethod.DELETE)
    @ProducedMime("application/atom+xml;type=feed")
    public Response purgeArtifactEntry(final RestContext request, final HttpServletRequest httpRequest,
            @UriVariableBinding("artifactSdmName") final String sdmName, @UriVariableBinding("uuidOrName") final String uuidOrName,
            @UriVariableBinding("revision") final Integer revision, @UriVariableBinding("datetime") final String datetimeStr) {
        auditRequest(request);
        return doControlledDispatch(request, true, false, new Callable<Response>() {
            public Response call() throws Exception {
                // DELETE on the history resource purges the artifact, whereas DELETE on the entry
                // only deletes it. generalModify rejects a datetime and a revision other than
                // the latest.
                return generalModify(request, revision, datetimeStr, sdmName, uuidOrName, "DELETE", new ExecutableParametrized<Response, ArtifactBase>() {
                    public Response execute(ArtifactBase artifact) {
                        return purgeArtifact(artifact);
                    }
                });
            }
        });
    }
}

package com.hp.systinet.platform.rest.dispatcher;

import com.hp.systinet.platform.rest.builders.EntryResourceCommand;
import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.platform.rest.uri.UriUtil;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.http.HttpStatus;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;

/**
 * Common ancestor of all dispatchers handling entries (URIs with context root). F.e. atom entries, entry resources etc.
 */
public class EntryDispatcherParent extends DispatcherParent {

    /**
     * Creates a new instance of the object.
     * @param pathParameterName the name of the path parameter in the URI.     
     */
    protected EntryDispatcherParent(String pathParameterName) {
        super(pathParameterName);
    }

    /**
     * Use parameters of this method to get any revision of the artifact by specifying UUID, DATETIME and
     * PARTSELECTOR and any combination of them.
     *
     * @param sdmName       the artifact's type name
     * @param uuid          the UUID of the artifact
     * @param dateTime      the cut datetime
     * @param revision      the revision
     * @param partSelector part selector.
     * @return the command object
     */
    protected GetCommand getGetCommandForArtifact(String sdmName, Uuid uuid, Date dateTime, Integer revision, ArtifactPartSelector partSelector) {
        return getRepoApiCommandFactory().getGetCommandForArtifact(sdmName, uuid, dateTime, revision, partSelector);
    }

    /**
     * Builds XML response
     * @param request the request
     * @param artifact the artifact, which is result of the response
     * @param selectedParts parts to be included into response
     * @return the built response
     */
    protected Response buildArtifactXmlResponse(RestContext request, ArtifactBase artifact, ArtifactPartSelector selectedParts) {
        return buildArtifactEntryResponse(request, artifact, null, selectedParts, false, false);
    }

    /**
     * Builds Atom response
     * @param request the request
     * @param artifact the artifact, which is result of the response
     * @param datetimeCut the cut datetime
     * @param selectedParts parts to be included into response
     * @param explicitRevision whether the revision was requested explicitly
     * @return the built response
     */
    protected Response buildArtifactAtomResponse(RestContext request, ArtifactBase artifact, Date datetimeCut, ArtifactPartSelector selectedParts, boolean explicitRevision) {
        return buildArtifactEntryResponse(request, artifact, datetimeCut, selectedParts, true, explicitRevision);    
    }    

    /**
     * Helper method that contains common functionality of buildArtifactXmlResponse() and buildArtifactAtomResponse() methods.
     * @return The Response.
     */
    private Response buildArtifactEntryResponse(RestContext request, ArtifactBase artifact, Date datetimeCut, ArtifactPartSelector selectedParts, boolean needsMeta, boolean explicitRevision) {
        // The final false and the later setInlineContent(true) mean content is serialized inline;
        // needsMeta switches the Atom metadata on only for Atom responses.
        EntryResourceCommand entryResourceCommand = new EntryResourceCommand(getHrefBuilder(), needsMeta, false);
        entryResourceCommand.setInlineContent(true);
        entryResourceCommand.setExplicitDatetime(datetimeCut);
        entryResourceCommand.setPartsToSerialize(selectedParts);
        // Explicit revision matters only for Atom output, so plain XML responses leave it at its
        // default.
        if (needsMeta)
            entryResourceCommand.setExplicitRevision(explicitRevision);
        // xml:base is the response URI of the request without its query string and without its
        // last path segment, so relative links in the entry resolve against the parent collection.
        entryResourceCommand.setXmlBase(UriUtil.cutLastNSegments(
                getUriTransformer().requestUriToResponseUri(UriUtil.getUriWoutQueryString(request.getRequestURI(), true).toASCIIString()), 1));
        Response response = getResponseBuilder().buildArtifactEntryResponse(request, artifact, entryResourceCommand);
        // The ETag is looked up by UUID, so every revision of one artifact shares the same ETag
        // header value.
        response = addETagHeaders(artifact, response, getETagDao().getArtifactETag(artifact.get_uuid()));
        return response;
    }

    /**
     * Shortcut for the current revision: no revision and no datetime cut.
     */
    protected ArtifactBase getArtifactByParams(String sdmName, Uuid uuid, ArtifactPartSelector partSelector) {
        return getArtifactByParams(sdmName, uuid, null, null, partSelector);
    }

    /**
     * Shortcut that loads the current revision with no domain and no prepared get commands.
     */
    protected ArtifactBase getArtifactByParams(String sdmName, String uuidOrName) {
        return getArtifactByParams(sdmName, uuidOrName, null, null, null, null);
    }

    /**
     * Fails with COLLECTION_NOT_FOUND when sdmName names no known artifact type, before any lookup
     * by UUID or name is tried.
     */
    protected ArtifactBase getArtifactByParams(String sdmName, String uuidOrName, Integer revision, String datetimeStr, String domain, GetCommand[] getCommands) {
        ArtifactDescriptor artifactDescriptor = getArtifactRegistry().getArtifactDescriptor(sdmName);
        if (artifactDescriptor == null)
            throw new PlatformRestException(
                    new L10nPlatformRestCompat("collection.not.found").arg(sdmName),
                    RestErrorCodes.COLLECTION_NOT_FOUND);
        // The part selector is always ALL_PROPERTIES here; callers cannot narrow the loaded parts
        // through this overload.
        return getArtifactByParams(sdmName, uuidOrName, revision, datetimeStr, ArtifactPartSelector.ALL_PROPERTIES, domain, getCommands);
    }

    /**
     * A null datetimeStr is passed through parseDateTime; uuid must not be null because its string
     * form is used as the lookup key.
     */
    protected ArtifactBase getArtifactByParams(String sdmName, Uuid uuid, Integer revision, String datetimeStr, ArtifactPartSelector partSelector) {
        Date dateTime = parseDateTime(datetimeStr);
        // ALL_PROPERTIES is used regardless of the partSelector argument, which this overload
        // ignores.
        GetCommand getCommand = getGetCommandForArtifact(sdmName, uuid, dateTime, revision, ArtifactPartSelector.ALL_PROPERTIES);
        return getArtifactByGetCommand(uuid.toString(), getCommand, null);
    }

    /**
     * Invoke Delete artifact biz method, and build response.
     * @param artifact the artifact to be deleted
     */
    protected Response deleteArtifact(ArtifactBase artifact) {
        // Deletion happens before the response is built, so any failure in the processor
        // propagates and no 200 response is produced.
        getModificationActionProcessor().deleteArtifact(artifact);
        Response response = new Response();
        response.setHeader("Content-Type", "application/atom+xml;type=entry");
        response.setStatusCode(HttpStatus.OK.getCode());
        return response;
    }

    /**
     * Update an artifact
     *
     * @param requestContext the context of HTTP request
     * @param artifact       the artifact to be updated
     * @return Response.
     */
    protected Response updateArtifact(RestContext requestContext, ArtifactBase artifact) {
        ArtifactBase updatedArtifact = getModificationActionProcessor().updateArtifact(requestContext, artifact);
        return buildUpdateArtifactResponse(requestContext, updatedArtifact, true);
    }

    /**
     * The Location header is set to the request path only when setLocation is true, so callers
     * that create resources elsewhere can suppress it.
     */
    public Response buildUpdateArtifactResponse(RestContext request, ArtifactBase updatedArtifact, boolean setLocation) {
        EntryResourceCommand entryResourceCommand = createEntryResourceCmdForModificationOperationResponse(updatedArtifact);
        Response response = getResponseBuilder().buildArtifactEntryResponse(request, updatedArtifact, entryResourceCommand);
        response.setHeader("Content-Type", "application/atom+xml;type=entry");
        if (setLocation)
            response.setHeader("Location", request.getRequestPath());
        response.setStatusCode(HttpStatus.OK.getCode());
        return response;
    }

    /**
     * Invokes undelete artifact biz operation and builds response.
     * @param requestContext the context of HTTP request
     * @param artifact the artifact to be undeleted
     * @return Response.
     */
    protected Response undeleteArtifact(RestContext requestContext, ArtifactBase artifact) {
        // Unlike update, this response keeps whatever Content-Type and status the response builder
        // sets and adds no Location header.
        ArtifactBase updatedArtifact = getModificationActionProcessor().undeleteArtifact(requestContext, artifact);
        EntryResourceCommand entryResourceCommand = createEntryResourceCmdForModificationOperationResponse(updatedArtifact);
        return getResponseBuilder().buildArtifactEntryResponse(requestContext, updatedArtifact, entryResourceCommand);
    }
}

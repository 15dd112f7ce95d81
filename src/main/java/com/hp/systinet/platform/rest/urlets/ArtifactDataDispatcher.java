/*
 * Exposes an artifact's attached binary data: GET streams it, PUT replaces it with the request
 * body, and DELETE clears it. GET resolves the artifact from the revision or datetime parameters
 * and answers with a not-modified response when isArtifactModifiedSince reports no change.
 * Otherwise it sets the Content-Type, filename and ETag headers and streams the data lazily,
 * optionally through an environment transformation. PUT and DELETE share handleDataChange, which
 * checks that the artifact exists, that its type holds data and the unmodified-since precondition
 * before it updates only the data.
 */
package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.io.IOUtils;
import com.hp.systinet.lang.Reference;
import com.hp.systinet.platform.rest.dispatcher.EntryDispatcherParent;
import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.repository.DataTransformService;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.location.EnvironmentTransformation;
import com.hp.systinet.repository.location.LocationPathFactory;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.structures.TransformContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.http.HttpStatus;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;

@DispatchedPath(value = "/data", parent = ArtifactEntryDispatcher.class)
public class ArtifactDataDispatcher extends EntryDispatcherParent {

    /**
     * GET only needs the location, to name the download. handleDataChange loads dataLength so
     * DELETE can detect data that is already empty.
     */
    private static final ArtifactPartSelector LOCATION_PARTSELECTOR = new ArtifactPartSelector("location");
    private static final ArtifactPartSelector DATA_LENGTH_PARTSELECTOR = new ArtifactPartSelector("dataLength");


    private DataTransformService transformService;
    private LocationPathFactory locationPathFactory;
    /**
     * Used only by PUT, to wrap the request body and its Content-Type as ArtifactData.
     */
    private ValuesFactory valuesFactory;

    public ArtifactDataDispatcher() {
        super("data");
    }

    public void setLocationPathFactory(LocationPathFactory locationPathFactory) {
        this.locationPathFactory = locationPathFactory;
    }

    public void setDataTransformService(DataTransformService transformService) {
        this.transformService = transformService;
    }

    public void setValuesFactory(ValuesFactory valuesFactory) {
        this.valuesFactory = valuesFactory;
    }

    public DataTransformService getDataTransformService() {
        return transformService;
    }

    @HttpMethods(HttpMethod.GET)
    @ProducedMime("*/*")
    public Response getArtifactData(RestContext request, @UriVariableBinding("artifactSdmName") final String sdmName,
                                    @UriVariableBinding("uuidOrName") final String uuidOrName,
                                    @UriVariableBinding("revision") final Integer revision,
                                    @UriVariableBinding("datetime") final String datetimeStr,
                                    @UriVariableBinding("lf") final String lifecycleStage,
                                    @UriVariableBinding("env") final String environment,
                                    @UriVariableBinding("ws") final String ws
    ) {
        auditRequest(request);
        return doControlledDispatch(request, true, true, new Callable<Response>() {
            public Response call() throws Exception {
                // A missing artifact makes this handler return null rather than throw, unlike
                // handleDataChange.
                ArtifactBase artifact = getArtifactByParams(sdmName, uuidOrName, revision, datetimeStr, ArtifactDataDispatcher.LOCATION_PARTSELECTOR, null, null);
                if (artifact == null) {
                    return null;
                }

                // isArtifactModifiedSince fills this holder, so the not-modified response reuses
                // the ETag it computed.
                Reference<String> eTagHolder = new Reference<String>();

                if (!isArtifactModifiedSince(request, artifact, eTagHolder)) {
                                       
                    return buildNotModifiedResponse(artifact, eTagHolder.getValue());
                }

                // Data is fetched for the exact revision that was loaded, so a request by revision
                // or datetime streams that version's bytes.
                ArtifactData artifactData = getRepositoryService().getArtifactData(artifact.get_uuid(), artifact.get_revision());
                InputStream inputStream;

                // When there is no data or no stream, control falls through to the null return at
                // the end.
                if (artifactData != null && (inputStream = artifactData.getInputStream()) != null) {

                    Response response = new Response();

                    response.setHeader("Content-Type", artifactData.getContentType());

                    // The last segment of this location becomes the download filename; with no
                    // location, no Content-Disposition header is sent.
                    String location = ((DataAttachmentPropertiesGroup) artifact).getLocation();

                    if (location != null) {
                        response.setHeader("Content-Disposition", "attachment; filename=\"" + locationPathFactory.newLocationPath(location).getLastSegment() + "\"");
                    }

                    // addETagHeaders returns the response it works on, so the result is assigned
                    // back.
                    response = addETagHeaders(artifact, response, getETagDao().getArtifactETag(artifact.get_uuid()));
                                        
                    // Nothing is read until the framework calls to(). from() is unsupported
                    // because this representation only writes.
                    response.setRepresentation(new Representation() {
                        public void from(InputStream in) throws IOException {
                            throw new UnsupportedOperationException("Not supported");
                        }

                        public void to(OutputStream out) throws IOException {
                            // An "env" URI variable routes the bytes through an
                            // EnvironmentTransformation built from env and ws; without it the
                            // stored bytes are copied unchanged.
                            if (environment != null) {
                                TransformContext transformContext = new TransformContext();
                                transformContext.setTransformation(EnvironmentTransformation.NAME, new EnvironmentTransformation(environment, ws));
                                InputStream nestedInputStream = transformService.transformArtifactData(inputStream, artifact, transformContext);
                                IOUtils.copyStream(nestedInputStream, out);
                            } else {
                                IOUtils.copyStream(inputStream, out);
                            }
                        }
                    });
                    return response;
                }

                return null;
            }
        });
    }

    @HttpMethods(HttpMethod.PUT)
    @ProducedMime("*/*")
    public Response updateArtifactData(RestContext request, @UriVariableBinding("artifactSdmName") final String sdmName,
                                       @UriVariableBinding("uuidOrName") final String uuidOrName
    ) {
        auditRequest(request);
        return doControlledDispatch(request, true, false, new Callable<Response>() {
            public Response call() throws Exception {
                // The body is supplied through a Reference, so it is read only after
                // handleDataChange's checks pass. The IOException is wrapped because getValue
                // cannot throw checked exceptions.
                return handleDataChange(request, sdmName, uuidOrName, new Reference<ArtifactData>() {
                    public ArtifactData getValue() {
                        try {
                            return ArtifactDataDispatcher.this.valuesFactory.newArtifactData(request.getMessageBody(), request.getHttpHeader("Content-Type"));
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }, false);
            }
        });
    }

    @HttpMethods(HttpMethod.DELETE)
    @ProducedMime("*/*")
    public Response deleteArtifactData(RestContext request, @UriVariableBinding("artifactSdmName") final String sdmName,
                                       @UriVariableBinding("uuidOrName") final String uuidOrName
    ) {
        auditRequest(request);
        return doControlledDispatch(request, true, false, new Callable<Response>() {
            public Response call() throws Exception {
                // DELETE passes no provider and asks for 204 on empty data, so clearing data that
                // is already empty skips the update.
                return handleDataChange(request, sdmName, uuidOrName, null, true);
            }
        });
    }

    private Response handleDataChange(RestContext request, String sdmName, String uuidOrName, Reference<ArtifactData> dataProvider, boolean returnNoContentOnEmptyData) throws IOException {
        GetCommand getCommand = getGetCommandForArtifact(sdmName, uuidOrName, null, null, DATA_LENGTH_PARTSELECTOR);
        ArtifactBase artifact = getRepositoryService().getArtifact(getCommand);

        if (artifact == null) {
            // This path reports DOCUMENT_NOT_FOUND, whereas the comments feed reports
            // COLLECTION_NOT_FOUND for a missing artifact.
            throw new PlatformRestException(new L10nPlatformRestCompat("artifact.not.found").arg(sdmName + "/" + uuidOrName), RestErrorCodes.DOCUMENT_NOT_FOUND);
        }

        // Only artifact types that carry data attachments are accepted; any other type is a client
        // error naming its SDM type.
        if (!(artifact instanceof DataAttachmentPropertiesGroup)) {
            throw new PlatformRestException(new L10nPlatformRestCompat("artifact.type.no.data").arg(artifact.get_artifactSdmName()), RestErrorCodes.CLIENT_ERROR);
        }

        // Checked before any write, so a failed precondition leaves the data untouched.
        if (!isArtifactUnmodifiedSince(request, artifact)) {
            return buildPreconditionFailedResponse();
        }

        if (returnNoContentOnEmptyData) {
            DataAttachmentPropertiesGroup dataAtt = (DataAttachmentPropertiesGroup) artifact;
            // A data length that is null or 0 counts as empty and ends with 204 No Content and no
            // repository call.
            if (dataAtt.getDataLength() == null || dataAtt.getDataLength() == 0) {
                Response response = new Response();
                response.setStatusCode(HttpStatus.NO_CONTENT.getCode());
                return response;
            }
        }

        UpdateCommand updateCommand = new UpdateCommand(artifact);
        // Only the data is written; the artifact's properties are left as they are.
        updateCommand.setUpdateArtifact(false);
        updateCommand.setUpdateData(true);
        if (dataProvider != null) {
            updateCommand.setArtifactData(dataProvider.getValue());
        } else {
            // Null data is how DELETE clears the attachment.
            updateCommand.setArtifactData(null);
        }

        getRepositoryService().updateArtifact(updateCommand);

        Response response = new Response();
        // Both PUT and DELETE answer 200 with no body once the update returns.
        response.setStatusCode(HttpStatus.OK.getCode());
        return response;
    }
}

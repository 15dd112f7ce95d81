package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.rest.dispatcher.EntryDispatcherParent;
import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.platform.serialization.AclXmlDeSerializer;
import com.hp.systinet.platform.serialization.struct.Acls;
import com.hp.systinet.platform.serialization.struct.ArtifactSecurityHolder;
import com.hp.systinet.repository.RepositoryAcl;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.PrincipalWithActions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.http.HttpStatus;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.ConsumedMime;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;

@DispatchedPath(value = {"/acl"}, parent = ArtifactEntryDispatcher.class)
public class AclXmlDispatcher extends EntryDispatcherParent {

    // Shared across all requests; configured only once, in the static block below.
    private final static XmlOptions XML_OPTIONS = new XmlOptions();

    static {
        XML_OPTIONS.setSavePrettyPrint();
    }

    protected AclXmlDispatcher() {
        super("acl");
    }

    private AclXmlDeSerializer aclDeSerializer;

    private RepositoryAcl repositoryAcl;

    public void setAclDeSerializer(AclXmlDeSerializer aclDeSerializer) {
        this.aclDeSerializer = aclDeSerializer;
    }

    public void setRepositoryAcl(RepositoryAcl repositoryAcl) {
        this.repositoryAcl = repositoryAcl;
    }


    public RepositoryAcl getRepositoryAcl() {
        return repositoryAcl;
    }

    public AclXmlDeSerializer getAclDeSerializer() {
        return aclDeSerializer;
    }


    /**
     * Returns xml representation of artifact acl
     *
     * @param httpRequest servlet request
     * @return xml model of artifact acl
     * @throws PlatformRestException if the document doesn't exist
     */
    @HttpMethods(HttpMethod.GET)
    @ProducedMime("application/xml")
    public Response getAclXml(final RestContext request,
                              final HttpServletRequest httpRequest,
                              @UriVariableBinding("artifactSdmName") final String sdmName,
                              @UriVariableBinding("uuidOrName") final String uuidOrName) {
        auditRequest(request);

        // The second and third flags differ from the POST and PUT handlers, which pass false as
        // the third flag.
        return doControlledDispatch(request, true, true,
                new Callable<Response>() {
                    public Response call() throws Exception {
                        // The ACL is read for the artifact as it is currently stored, not for a
                        // chosen revision.
                        final ArtifactBase artifact = getArtifactByParams(sdmName, uuidOrName);
                        return createAclResponse(artifact);
                    }
                });
    }

    /**
     * Sets xml representation of artifact acl. Works as follows:
     * 1) owner is applied to artifact (if different)
     * 2) acls of new rule replace the artifact acls
     * <p/>
     * In case you want to just apply newly added roles, see {@link AclXmlDispatcher#addArtifactAcl}.
     *
     * @param request request context
     * @return 200 & acl xml
     * @throws PlatformRestException if the document doesn't exist or if an unknown acl rule is specified
     */
    @HttpMethods(HttpMethod.POST)
    @ConsumedMime("application/xml")
    public Response setArtifactAcl(final RestContext request,
                                   @UriVariableBinding("artifactSdmName") final String sdmName,
                                   @UriVariableBinding("uuidOrName") final String uuidOrName) {
        auditRequest(request);
        return doControlledDispatch(request, true, false, new Callable<Response>() {
            public Response call() throws IOException {
                // false selects full replacement: the request body is read as a single security
                // holder.
                return handleAclChange(request, sdmName, uuidOrName, false);
            }
        });
    }

    /**
     * Adds acl rules to artifact and removes the ones listed for removal. In case you want to replace the whole acl,
     * see {@link AclXmlDispatcher#setArtifactAcl}
     *
     * @param request request context
     * @return 200 & copy of new acl
     * @throws PlatformRestException if the document doesn't exist
     */
    @HttpMethods(HttpMethod.PUT)
    @ConsumedMime("application/xml")
    public Response addArtifactAcl(final RestContext request,
                                   @UriVariableBinding("artifactSdmName") final String sdmName,
                                   @UriVariableBinding("uuidOrName") final String uuidOrName) {
        auditRequest(request);
        return doControlledDispatch(request, true, false, new Callable<Response>() {
            public Response call() throws IOException {
                // true selects incremental mode: the body holds additions and removals as a pair.
                return handleAclChange(request, sdmName, uuidOrName, true);
            }
        });
    }


    private Response handleAclChange(RestContext request, String sdmName, String uuidOrName, boolean incremental) throws IOException {
        // The body is parsed before the artifact is looked up, so malformed XML is reported as a
        // client error even when the key is unknown.
        final Pair<ArtifactSecurityHolder, ArtifactSecurityHolder> pair = retrieveAshFromRequest(request, incremental);
        final ArtifactBase artifact = getArtifactByParams(sdmName, uuidOrName);

        String incomingOwner = pair.getFirst().getOwner();
        // The owner changes only when the request names one that differs from the current owner; a
        // missing owner leaves ownership untouched.
        if (incomingOwner != null && !artifact.get_owner().equals(incomingOwner)) {
            repositoryAcl.changeDataOwnership(artifact.get_uuid(), incomingOwner);
        }

        if (incremental) {
            // Additions are applied before removals, so a principal listed in both ends up
            // removed.
            repositoryAcl.addAcl(artifact.get_uuid(), new ArrayList<PrincipalWithActions>(pair.getFirst().getActions()));

            // Removals come from the merged actions of the second holder, not from its plain
            // action list.
            repositoryAcl.removeAcl(artifact.get_uuid(), new ArrayList<PrincipalWithActions>(pair.getSecond().getMergedActions()));
        } else {
            // Full replacement: entries missing from the request are dropped from the artifact.
            repositoryAcl.updateAcl(artifact.get_uuid(), new ArrayList<PrincipalWithActions>(pair.getFirst().getActions()));
        }

        // The artifact is looked up again so the response reflects the ACL after the changes.
        return getOkResponse(request, artifact.get_uuid());
    }

    private Pair<ArtifactSecurityHolder, ArtifactSecurityHolder> retrieveAshFromRequest(RestContext request, boolean putRequest) throws IOException {
        return retrieveAshFromRequest(request, null, null, null, putRequest);
    }

    /**
     * Retrieves security holder from request. If the call is a PUT call (putRequest=true), the incoming actions are in
     * first and the acls that should be deleted are in the second element of the pair.
     *
     * @param request     request to retrieve representation from
     * @param sdmName     document family name for retrieving getCommand in case restName lookup is needed (may be null)
     * @param uuidOrName  uuid or restName (may be null)
     * @param getCommand  holder for getCommand (may be null)
     * @param putRequest  true if a PUT modification call is being handled
     * @return pair of security holders
     * @throws PlatformRestException on invalid representation or artifact key
     */
    private Pair<ArtifactSecurityHolder, ArtifactSecurityHolder> retrieveAshFromRequest(RestContext request, String sdmName, String uuidOrName, final GetCommand[] getCommand, boolean putRequest) throws IOException {
        Pair<ArtifactSecurityHolder, ArtifactSecurityHolder> retVal;
        try {
            if (putRequest) {
                // The PUT body holds both the additions (first) and the removals (second).
                retVal = aclDeSerializer.deserializeArtifactSecurityModificationOps(XmlObject.Factory.parse(request.getMessageBody()));
            } else {
                // For POST only the first element is filled; the second stays unset.
                retVal = new Pair<ArtifactSecurityHolder, ArtifactSecurityHolder>();
                retVal.setFirst(aclDeSerializer.deserializeArtifactSecurity(XmlObject.Factory.parse(request.getMessageBody())));
            }
        } catch (XmlException e) {
            throw new PlatformRestException(new L10nPlatformRestCompat("wrong.acl.xml.representation"), RestErrorCodes.CLIENT_ERROR, e);
        }

        // Only the first holder is checked, because the i==0 guard skips the second, which may be
        // null for POST.
        for (int i = 0; i < 2; i++) {   // foreach element in returned pair
            final ArtifactSecurityHolder artifactSecurityHolder = (i == 0) ? retVal.getFirst() : retVal.getSecond();

            // Default ACLs cannot be set through this API; any default action in the incoming
            // holder is rejected with a client error.
            if(i==0 && !artifactSecurityHolder.getDefaultActions().isEmpty()) {
                throw new PlatformRestException(new L10nPlatformRestCompat("wrong.acl.xml.representation.default.acls.unsupported"), RestErrorCodes.CLIENT_ERROR);
            }
        }

        // The array acts as an out-parameter; the command is built only when the caller supplied a
        // slot.
        if (getCommand != null && getCommand.length > 0) {
            getCommand[0] = getGetCommandForArtifact(sdmName, uuidOrName, null, null, null);
        }

        return retVal;
    }

    private Response getOkResponse(RestContext request, Uuid uuid) {
        // The ACL body is returned only to clients that accept XML; everyone else gets a bare 200.
        if (request.getAcceptHeader().isAcceptable(MediaType.XML)) {
            ArtifactBase artifact = getRepositoryService().getArtifact(uuid);
            return createAclResponse(artifact);
        } else {
            final Response response = new Response();
            response.setStatusCode(HttpStatus.OK.getCode());
            return response;
        }
    }

    private Response createAclResponse(final ArtifactBase artifact) {
        final List<Action> effectiveActions = getRepositoryAcl().getEffectiveActions(artifact.get_uuid());
        final Pair<List<PrincipalWithActions>, List<PrincipalWithActions>> defaultNonDefaultAcl = getRepositoryAcl().getDefaultNonDefaultAcl(artifact.get_uuid());
        final List<PrincipalWithActions> defaultAcls = defaultNonDefaultAcl.getFirst();
        final List<PrincipalWithActions> nonDefaultAcls = defaultNonDefaultAcl.getSecond();

        // The holder takes the non-default entries before the default ones, the reverse of the
        // order in the pair.
        final ArtifactSecurityHolder artifactSecurityHolder = new ArtifactSecurityHolder(artifact.get_owner(), nonDefaultAcls, defaultAcls);
        final Acls acls = new Acls(artifactSecurityHolder, effectiveActions);

        final Response response = new Response();
        response.setStatusCode(HttpStatus.OK.getCode());
        response.setHeader("Content-Type", "application/xml");
        response.setRepresentation(new Representation() {

            public void from(InputStream input) throws IOException {
                throw new UnsupportedOperationException("Not supported");
            }

            // Serialization runs when the response is written, not when it is built.
            public void to(OutputStream output) throws IOException {
                aclDeSerializer.serializeAcls(acls).save(output, XML_OPTIONS);
            }
        });
        return response;
    }


}

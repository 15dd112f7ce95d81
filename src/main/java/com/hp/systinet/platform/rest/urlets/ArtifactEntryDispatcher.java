package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.lang.ExecutableParametrized;
import com.hp.systinet.lang.Reference;
import com.hp.systinet.platform.rest.dispatcher.EntryDispatcherParent;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.concurrent.Callable;

import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;

/**
 * Binds the artifact entry resource to the URI template built in DISPATCHED_PATH; the GET, DELETE,
 * PUT and POST handlers below all share that template.
 */
@DispatchedPath(ArtifactEntryDispatcher.DISPATCHED_PATH)
public class ArtifactEntryDispatcher extends EntryDispatcherParent {

    /**
     * URI variable name for date of artifact state
     */
   
    public static final String URI_VAR_DATETIME = "datetime";
    /**
     * URI variable name for environment
     */
    
    public static final String URI_VAR_ENV = "env";
	    
    /**
     * URI variable name for SDM name
     */
    
    public static final String URI_VAR_SDM_NAME = "artifactSdmName";
	    
    /**
     * URI variable name for UUID or artifact name
     */
    
    public static final String URI_VAR_UUID_OR_NAME = "uuidOrName";
	    
    /**
     * URI variable name for revision
     */
    
    public static final String URI_VAR_REVISION = "revision";
	    
    /**
     * URI variable name for domain
     */
    
    public static final String URI_VAR_DOMAIN = "domain";
	    
    /**
     * URI template. The ";" parameters (datetime, env, domain) are optional and joined as
     * name=value pairs, and the revision is added only when present, as ";rev=". For example,
     * "artifact;domain=d1/foo/abc;rev=3" binds domain "d1", artifactSdmName "foo", uuidOrName
     * "abc" and revision 3. Renaming a URI_VAR_* constant changes both this path and the bindings
     * on every handler.
     */
    static final String DISPATCHED_PATH = "artifact{-opt|;|" + URI_VAR_DATETIME + "," + URI_VAR_ENV + "," + URI_VAR_DOMAIN + "}{-join|;|" + URI_VAR_DATETIME + "," + URI_VAR_ENV + "," + URI_VAR_DOMAIN + "}/{"
            + URI_VAR_SDM_NAME + "}/{" + URI_VAR_UUID_OR_NAME + "}" + "{-prefix|;rev=|" + URI_VAR_REVISION + "}";
	    
    /**
     * Default constructor.
     */
    public ArtifactEntryDispatcher() {
        // Hands the parent the name of the URI variable that identifies the entry.
        super(URI_VAR_UUID_OR_NAME);
    }
	    
    /**
     * Provides entry to artifact data in Atom format.
     * 
     * @param request
     *            rest context
     * @param sdmName
     *            SDM name
     * @param uuidOrName
     *            UUID or name
     * @param revision
     *            revision
     * @param datetimeStr
     *            date of artifact state
     * @param environment
     *            environment name
     * @param domain
     *            domain ID
     * @return data response
     */
    @HttpMethods(HttpMethod.GET)
    @ProducedMime("application/atom+xml;type=entry")    
    public Response getArtifactEntry(final RestContext request, @UriVariableBinding(URI_VAR_SDM_NAME) final String sdmName,
            @UriVariableBinding(URI_VAR_UUID_OR_NAME) final String uuidOrName, @UriVariableBinding(URI_VAR_REVISION) final Integer revision,
            @UriVariableBinding(URI_VAR_DATETIME) final String datetimeStr, @UriVariableBinding(URI_VAR_ENV) final String environment,
            @UriVariableBinding(URI_VAR_DOMAIN) final String domain) {
        // Audit happens before dispatch, so requests that fail inside the callable are still
        // recorded.
        auditRequest(request);
        // The callable runs under doControlledDispatch with the second flag true, as for the other
        // reads. Every modifying handler passes false here.
        return doControlledDispatch(request, true, true, new Callable<Response>() {
            public Response call() throws Exception {
                // A one-element array serves as an out parameter. getArtifactMinimal fills slot 0,
                // and the revision date for the Atom response is read from it later, so it must
                // not be passed as null here.
                GetCommand[] getCommand = new GetCommand[1];
                ArtifactBase artifact = getArtifactMinimal(sdmName, uuidOrName, revision, datetimeStr, domain, getCommand);
                Reference<String> eTagHolder = new Reference<String>(null);
                // Conditional GET. When the artifact is unchanged, a not-modified response is
                // built from the ETag that this call stored in eTagHolder. Properties are only
                // loaded when a full body is needed.
                if (isArtifactModifiedSince(request, artifact, eTagHolder)) {
                    ArtifactPartSelector ps = getIncludeExcludeArtifactPartSelector(request, artifact.getArtifactDescriptor(), false);
                    fillArtifactWithProperties(artifact, ps);
                    // The response is told whether the client asked for a specific revision,
                    // meaning a non-null ";rev=". A datetime alone does not count here.
                    boolean explicitRevision = revision != null;
                    return buildArtifactAtomResponse(request, artifact, getCommand[0].getRevisionDate(), ps, explicitRevision);
                } else {
                    return buildNotModifiedResponse(artifact, eTagHolder.getValue());
                }
            }
        });
    }
    
    /**
     * Provides entry to artifact data in XML format.
     * 
     * @param request
     *            rest context
     * @param sdmName
     *            SDM name
     * @param uuidOrName
     *            UUID or name
     * @param revision
     *            revision
     * @param datetimeStr
     *            date of artifact state
     * @param environment
     *            environment name
     * @param domain
     *            domain ID
     * @return data response
     */
    @HttpMethods(HttpMethod.GET)
    @ProducedMime("application/xml")
    public Response getArtifactXmlEntry(final RestContext request, @UriVariableBinding(URI_VAR_SDM_NAME) final String sdmName,
            @UriVariableBinding(URI_VAR_UUID_OR_NAME) final String uuidOrName, @UriVariableBinding(URI_VAR_REVISION) final Integer revision,
            @UriVariableBinding(URI_VAR_DATETIME) final String datetimeStr, @UriVariableBinding(URI_VAR_ENV) final String environment,
            @UriVariableBinding(URI_VAR_DOMAIN) final String domain) {
        auditRequest(request);
        return doControlledDispatch(request, true, true, new Callable<Response>() {
            public Response call() throws Exception {
                // The XML form needs no revision date, so no command holder is passed.
                ArtifactBase artifact = getArtifactMinimal(sdmName, uuidOrName, revision, datetimeStr, domain, null);
                Reference<String> eTagHolder = new Reference<String>(null);
                if (isArtifactModifiedSince(request, artifact, eTagHolder)) {
                    ArtifactPartSelector ps = getIncludeExcludeArtifactPartSelector(request, artifact.getArtifactDescriptor(), false);
                    fillArtifactWithProperties(artifact, ps);
                    return buildArtifactXmlResponse(request, artifact, ps);
                } else {
                    return buildNotModifiedResponse(artifact, eTagHolder.getValue());
                }
            }
        });
    }
    
    /**
     * Provides entry to artifact data in HTML format.
     * 
     * @param request
     *            rest context
     * @param sdmName
     *            SDM name
     * @param uuidOrName
     *            UUID or name
     * @param revision
     *            revision
     * @param datetimeStr
     *            date of artifact state
     * @param environment
     *            environment name
     * @param domain
     *            domain ID
     * @return data response
     */
    @HttpMethods(HttpMethod.GET)
    @ProducedMime("text/html")
    public Response getArtifactHtmlEntry(final RestContext request, @UriVariableBinding(URI_VAR_SDM_NAME) final String sdmName,
            @UriVariableBinding(URI_VAR_UUID_OR_NAME) final String uuidOrName, @UriVariableBinding(URI_VAR_REVISION) final Integer revision,
            @UriVariableBinding(URI_VAR_DATETIME) final String datetimeStr, @UriVariableBinding(URI_VAR_ENV) final String environment,
            @UriVariableBinding(URI_VAR_DOMAIN) final String domain) {
        auditRequest(request);
        return doControlledDispatch(request, true, true, new Callable<Response>() {
            public Response call() throws Exception {
                ArtifactBase artifact = getArtifactMinimal(sdmName, uuidOrName, revision, datetimeStr, domain, null);
                // A UI link is requested in historical form when either a revision or a datetime
                // was given. Unlike the Atom handler, the datetime counts here.
                String redirectUrl = getHrefBuilder().buildUiHref(artifact, request.getBaseUri(), (revision != null) || (datetimeStr != null));
                // The HTML form never renders the artifact itself. It always answers with a
                // redirect to the UI.
                return doHttpRedirect(request, redirectUrl);
            }
        });
    }

    /**
     * Delete artifact.
     * 
     * @param request
     *            rest context
     * @param revision
     *            revision
     * @param datetimeStr
     *            date of artifact state
     * @param sdmName
     *            SDM name
     * @param uuidOrName
     *            UUID or name
     * @return response
     */
    @HttpMethods(HttpMethod.DELETE)
    @ProducedMime("application/atom+xml")
    public Response deleteArtifactEntry(final RestContext request, @UriVariableBinding(URI_VAR_REVISION) final Integer revision,
            @UriVariableBinding(URI_VAR_DATETIME) final String datetimeStr, @UriVariableBinding(URI_VAR_SDM_NAME) final String sdmName,
            @UriVariableBinding(URI_VAR_UUID_OR_NAME) final String uuidOrName) {
        auditRequest(request);
        return doControlledDispatch(request, true, false, new Callable<Response>() {
            public Response call() throws Exception {
                // Lookup and validation are shared through generalModify. Only the action run on
                // the resolved artifact differs, and the string names the HTTP method.
                return generalModify(request, revision, datetimeStr, sdmName, uuidOrName, "DELETE", new ExecutableParametrized<Response, ArtifactBase>() {
                    public Response execute(ArtifactBase artifact) {
                        return deleteArtifact(artifact);
                    }
                });
            }

        });
    }

    /**
     * Update artifact.
     * 
     * @param request
     *            rest context
     * @param revision
     *            revision
     * @param datetimeStr
     *            date of artifact state
     * @param sdmName
     *            SDM name
     * @param uuidOrName
     *            UUID or name
     * @return updated artifact entry
     */
    @HttpMethods(HttpMethod.PUT)
    @ProducedMime("application/atom+xml")
    public Response updateArtifactEntry(final RestContext request, @UriVariableBinding(URI_VAR_REVISION) final Integer revision,
            @UriVariableBinding(URI_VAR_DATETIME) final String datetimeStr, @UriVariableBinding(URI_VAR_SDM_NAME) final String sdmName,
            @UriVariableBinding(URI_VAR_UUID_OR_NAME) final String uuidOrName) {
        auditRequest(request);
        return doControlledDispatch(request, true, false, new Callable<Response>() {
            public Response call() throws Exception {
                return generalModify(request, revision, datetimeStr, sdmName, uuidOrName, "PUT", new ExecutableParametrized<Response, ArtifactBase>() {
                    public Response execute(ArtifactBase artifact) {
                        // PUT replaces the artifact with data from the request entity, so the
                        // request is passed to the action.
                        return updateArtifact(request, artifact);
                    }
                });
            }

        });
    }

    /**
     * Undelete artifact.
     * 
     * @param request
     *            rest context
     * @param revision
     *            revision
     * @param datetimeStr
     *            date of artifact state
     * @param sdmName
     *            SDM name
     * @param uuidOrName
     *            UUID or name
     * @return entry of artifact
     */
    @HttpMethods(HttpMethod.POST)
    @ProducedMime("application/atom+xml")
    public Response undeleteArtifactEntry(final RestContext request, @UriVariableBinding(URI_VAR_REVISION) final Integer revision,
            @UriVariableBinding(URI_VAR_DATETIME) final String datetimeStr, @UriVariableBinding(URI_VAR_SDM_NAME) final String sdmName,
            @UriVariableBinding(URI_VAR_UUID_OR_NAME) final String uuidOrName) {
        auditRequest(request);
        return doControlledDispatch(request, true, false, new Callable<Response>() {
            public Response call() throws Exception {
                // POST on an existing entry means undelete, not create. New artifacts are added
                // through the SDM feed.
                return generalModify(request, revision, datetimeStr, sdmName, uuidOrName, "POST", new ExecutableParametrized<Response, ArtifactBase>() {
                    public Response execute(ArtifactBase artifact) {
                        return undeleteArtifact(request, artifact);
                    }
                });
            }
        });
    }

}

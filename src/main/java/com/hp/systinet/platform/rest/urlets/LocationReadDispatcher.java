/*
 * Serves read-only GET requests for entries in a location tree, optionally seen at a point in time
 * or through an environment and workspace transformation. Each request handler turns the request
 * path into segments, builds a LocationPath carrying the datetime and environment parameters, and
 * looks the entry up through the LocationService. Artifact entries become LocationEntryResource
 * objects and collections become LocationFeedResource objects listing their sorted children. Links
 * are then generated from one LinkProperties object per request, which the link helpers mutate as
 * they walk parent and child entries. The injected collaborators must all be set before any
 * request is served.
 */
package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.platform.rest.dispatcher.RootDispatcher;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.platform.rest.resources.LocationEntryResource;
import com.hp.systinet.platform.rest.resources.LocationFeedResource;
import com.hp.systinet.publishing.Retriever;
import com.hp.systinet.repository.exceptions.AccessControlException;
import com.hp.systinet.repository.location.EnvironmentTransformation;
import com.hp.systinet.repository.location.LocationArtifactEntry;
import com.hp.systinet.repository.location.LocationCollectionEntry;
import com.hp.systinet.repository.location.LocationEntry;
import com.hp.systinet.repository.location.LocationPath;
import com.hp.systinet.repository.location.LocationPathFactory;
import com.hp.systinet.repository.location.LocationService;
import com.hp.systinet.repository.location.MinimalLocationEntry;
import com.hp.systinet.repository.location.Path;
import com.hp.systinet.repository.location.exception.OutOfSyncException;
import com.hp.systinet.repository.location.util.LocationEntryComparator;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.LogicalHierarchy;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.xmlbeans.GDateBuilder;
import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.ResourceMetadata;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.model.DocumentResource;
import org.hp.symphony.rest.resource.model.Resource;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.QueryVariableBinding;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;
import org.hp.symphony.rest.server.util.LinkProcessor;
import org.hp.symphony.rest.server.util.LinkProperties;
import org.hp.symphony.rest.server.util.SystemLinks;
import org.hp.symphony.rest.uri.UriEncoder;
import org.hp.symphony.rest.uri.UriTemplate;
import org.springframework.beans.factory.annotation.Required;

/**
 * Answers GET requests to location resources, optionally qualified by the datetime, env and ws matrix variables.
 * Artifact entries are served as entry resources or as their raw data, collections as feeds or as HTML.
 */
@DispatchedPath(LocationReadDispatcher.DISPATCHED_PATH)
public class LocationReadDispatcher extends RootDispatcher {
    // variable part of dispatchedPath : 'location' followed by ; with matrix-variables joined with ; or empty; followed by variable array or empty
    public static final String URI_VAR_DATETIME = "datetime";
    public static final String URI_VAR_ENV = "env";
    public static final String URI_VAR_WS = "ws";
    /**
     * Path-parameter key for the caller's original datetime text, kept beside the parsed date so
     * that generated links repeat exactly what was requested rather than a normalized form.
     */
    public static final String LOCATION_PARAMETER_DATETIME_STR = "datetime_str";

    /**
     * A ';' is emitted only when at least one of datetime, env or ws is defined, followed by the
     * defined ones as name=value pairs joined by ';'. The location array is appended segment by
     * segment with '/' prefixes.
     */
    static final String DISPATCHED_PATH = "location{-opt|;|" + URI_VAR_DATETIME + "," + URI_VAR_ENV + "," + URI_VAR_WS + "}{-join|;|" + URI_VAR_DATETIME + "," + URI_VAR_ENV + "," + URI_VAR_WS + "}{-opt|/|location}{-prefix|/|location}";
    /**
     * Parsed once and shared by the static getLocationUri, so expanding it needs no dispatcher
     * instance.
     */
    private static final UriTemplate DISPATCHED_PATH_TEMPLATE = new UriTemplate(DISPATCHED_PATH);

    private LocationService locationService;
    private LocationPathFactory locationPathFactory;
    private Retriever retriever;
    /**
     * Passed only to LocationFeedResource when building collection feeds.
     */
    private String platformContext;
    private LogicalHierarchy logicalHierarchy;

    public LocationService getLocationService() {
        return locationService;
    }

    @Required
    public void setLocationService(LocationService locationService) {
        this.locationService = locationService;
    }

    @Required
    public void setLogicalHierarchy(LogicalHierarchy logicalHierarchy) {
        this.logicalHierarchy = logicalHierarchy;
    }

    public LogicalHierarchy getLogicalHierarchy() {
        return logicalHierarchy;
    }

    public LocationPathFactory getLocationPathFactory() {
        return locationPathFactory;
    }

    @Required
    public void setLocationPathFactory(LocationPathFactory locationPathFactory) {
        this.locationPathFactory = locationPathFactory;
    }

    public Retriever getRetriever() {
        return retriever;
    }

    @Required
    public void setRetriever(Retriever retriever) {
        this.retriever = retriever;
    }

    public String getPlatformContext() {
        return platformContext;
    }


    @Required
    public void setPlatformContext(String platformContext) {
        this.platformContext = platformContext;
    }

    /**
     * Each non-null segment is prefixed with '/', so ["a", null, "b"] becomes "/a/b". An empty
     * array, or one holding only nulls, yields "/" so the root collection is addressed instead of
     * an empty path.
     */
    public LocationPath getLocationPath(String[] locationSegments, String datetime, String env, String ws) {
        StringBuilder builder = new StringBuilder();
        for (String locationSegment : locationSegments) {
            if (locationSegment != null) {
                builder.append('/').append(locationSegment);
            }
        }
        if (builder.length() == 0)
            builder.append('/');
        return getLocationPath(builder.toString(), datetime, env, ws);
    }

    /**
     * The datetime is parsed as an XML Schema date and normalized, then stored both as a Date and
     * as the original string. ws is only used when env is present; without env it is dropped
     * entirely.
     */
    public LocationPath getLocationPath(String location, String datetime, String env, String ws) {
        Map<String, Object> parameters = new HashMap<String, Object>(2);

        if (datetime != null) {
            GDateBuilder gDateBuilder = new GDateBuilder(datetime);
            gDateBuilder.normalize();
            parameters.put(URI_VAR_DATETIME, gDateBuilder.getDate());
            parameters.put(LOCATION_PARAMETER_DATETIME_STR, datetime);
        }

        if (env != null) {
            parameters.put(URI_VAR_ENV, new EnvironmentTransformation(env, ws));
        }

        return locationPathFactory.newLocationPath(location, parameters);
    }

    /**
     * A missing entry is reported as DOCUMENT_NOT_FOUND with the requested path as the message
     * argument, so callers never receive null.
     */
    public LocationEntry getLocationEntry(LocationPath location) throws RestException, AccessControlException {
        LocationEntry locationEntry = locationService.getLocationEntry(location);
        if (locationEntry != null)
            return locationEntry;
        throw new RestException(new L10nPlatformRestCompat("location.not.found").arg(location.getPath().toString()), RestErrorCodes.DOCUMENT_NOT_FOUND);
    }

    /**
     * Expands the dispatch template with the path's location, datetime and env values but without
     * inline flags, then joins it to base with exactly one '/' whether or not base already ends
     * with one; normalize() resolves "." and ".." segments.
     */
    public static URI getLocationUri(String base, LocationPath location) {
        String locationPath = DISPATCHED_PATH_TEMPLATE.expand(createLinkProperties(location, false, false).getTemplateParams());

        if (base.endsWith("/"))
            return URI.create(base + locationPath).normalize();
        else
            return URI.create(base + '/' + locationPath).normalize();
    }

    @HttpMethod.GET
    @ProducedMime({"application/atom+xml", "application/json", "application/zip"})
    public Response get(final RestContext request
            , @UriVariableBinding(URI_VAR_DATETIME) final String datetime
            , @UriVariableBinding(URI_VAR_ENV) final String env
            , @UriVariableBinding(URI_VAR_WS) final String ws
            , @QueryVariableBinding(value = "zip-compat", required = false) final Boolean zipCompat
            , @QueryVariableBinding(value = "inline-related", required = false) final Boolean traverse
            , @QueryVariableBinding(value = "inline-desc", required = false) final Boolean inlineDesc
            , @QueryVariableBinding(value = "inline-acl", required = false) final Boolean inlineAcl) {
        // The request is audited before dispatch, so it is recorded even when the lookup later
        // fails.
        auditRequest(request);
        // The work runs inside a Callable handed to doControlledDispatch, so lookup errors and
        // RestExceptions thrown within surface through that wrapper.
        return doControlledDispatch(request, true, true, new Callable<Response>() {
            public Response call() throws Exception {
                // The location comes from the raw request path via getLocationSegments rather than
                // from a bound variable; only the matrix variables are bound.
                LocationEntry locationEntry = getLocationEntry(getLocationPath(getLocationSegments(request), datetime, env, ws));

                Resource resource;
                if (MinimalLocationEntry.EntryType.ARTIFACT.equals(locationEntry.getEntryType())) {
                    // Boolean.TRUE.equals turns an absent query parameter (null) into false, so
                    // every option defaults to off.
                    resource = getEntryResource(locationEntry, Boolean.TRUE.equals(inlineDesc), Boolean.TRUE.equals(inlineAcl), Boolean.TRUE.equals(zipCompat), Boolean.TRUE.equals(traverse), request);
                } else if (MinimalLocationEntry.EntryType.COLLECTION.equals(locationEntry.getEntryType())) {
                    resource = getFeedResource((LocationCollectionEntry) locationEntry, Boolean.TRUE.equals(inlineDesc), Boolean.TRUE.equals(inlineAcl), Boolean.TRUE.equals(zipCompat), request);
                } else {
                    throw new IllegalStateException("Location EntryType: " + locationEntry.getEntryType());
                }

                // The representation is chosen from the negotiated output media type, one of Atom,
                // JSON or zip as declared above.
                Response response = new Response(resource.getRepresentation(request.getOutputMediaType()));

                // Only zip responses get a Content-Disposition filename; Atom and JSON are sent
                // inline.
                if (MediaType.valueOf("application/zip").equals(request.getOutputMediaType())) {
                    setContentDisposition(locationEntry, response);
                }

                return response;
            }
        });
    }

    /**
     * Relaxed URI encoding is enabled on the request's link processor before any link is
     * generated. The xml:base is set and links are converted only after generation, so every link
     * added by generateLinks is included in the conversion.
     */
    public LocationEntryResource getEntryResource(LocationEntry locationEntry, boolean inlineDesc, boolean inlineAcl, boolean zipCompat, boolean traverse, RestContext request) {
        LocationEntryResource resource = new LocationEntryResource(locationEntry, retriever, inlineDesc, inlineAcl, zipCompat, traverse, getLogicalHierarchy());
        LinkProcessor linkProcessor = request.getLinkProcessor();
        linkProcessor.setRelaxedUriEncoding(true);
        generateLinks(resource, linkProcessor, createLinkProperties(locationEntry.getLocationPath(), inlineDesc, inlineAcl));

        ((DocumentMetadata) resource.getMeta()).setXmlBase(request.getBaseUri());
        linkProcessor.convertAllLinksToExpectedForm(resource.getMeta());

        return resource;
    }

    /**
     * Children are listed sorted by type, then by name. The feed gets the same link treatment as
     * an entry, with per-child links added by the feed overload of generateLinks.
     */
    public LocationFeedResource getFeedResource(LocationCollectionEntry locationEntry, boolean inlineDesc, boolean inlineAcl, boolean zipCompat, RestContext request) throws AccessControlException, RestException {
        try {
            List<LocationEntry> subEntries = locationService.listCollectionEntries(locationEntry, LocationEntryComparator.BY_TYPE_BY_NAME);
            LocationFeedResource resource = new LocationFeedResource(locationEntry, subEntries, retriever, inlineDesc, inlineAcl, zipCompat, platformContext, getLogicalHierarchy());
            LinkProcessor linkProcessor = request.getLinkProcessor();
            linkProcessor.setRelaxedUriEncoding(true);
            generateLinks(resource, linkProcessor, createLinkProperties(locationEntry.getLocationPath(), inlineDesc, inlineAcl));

            ((CollectionMetadata) resource.getMeta()).setXmlBase(request.getBaseUri());
            linkProcessor.convertAllLinksToExpectedForm(resource);

            return resource;
        } catch (OutOfSyncException e) {
            // An OutOfSyncException while listing is reported as the same not-found error that
            // getLocationEntry raises for a missing entry.
            throw new RestException(new L10nPlatformRestCompat("location.not.found").arg(locationEntry.getLocationPath().getPath().toString()), RestErrorCodes.DOCUMENT_NOT_FOUND);
        }
    }

    /**
     * The datetime link variable is the original string, not the normalized date, and is
     * matrix-escaped. ws is only written when env exists and has workspace ids. inline-desc and
     * inline-acl become valueless query parameters so generated links keep those options;
     * zip-compat and inline-related are not carried over.
     */
    private static LinkProperties createLinkProperties(LocationPath path, boolean inlineDesc, boolean inlineAcl) {
        LinkProperties linkProperties = new LinkProperties();
        setLinkLocationProperty(linkProperties, path.getPath());

        String datetime = (String) path.getPathParameter(LOCATION_PARAMETER_DATETIME_STR);
        if (datetime != null) {
            linkProperties.setUriVar(URI_VAR_DATETIME, UriEncoder.escapeMatrix(datetime, false));
        }

        EnvironmentTransformation env = (EnvironmentTransformation) path.getPathParameter(URI_VAR_ENV);
        if (env != null) {
            linkProperties.setUriVar(URI_VAR_ENV, UriEncoder.escapeMatrix(env.getEnvironment(), false));
            if (!env.getWsUuids().isEmpty())
                linkProperties.setUriVar(URI_VAR_WS, UriEncoder.escapeMatrix(env.getWsUuidStr(), false));
        }

        if (inlineDesc)
            linkProperties.setQueryParam("inline-desc", (String) null);
        if (inlineAcl)
            linkProperties.setQueryParam("inline-acl", (String) null);

        return linkProperties;
    }

    /**
     * Each segment is matrix-escaped and the whole array replaces any earlier "location" value.
     * The feed link generation relies on this overwrite to reuse one LinkProperties for the parent
     * and every child.
     */
    private static void setLinkLocationProperty(LinkProperties linkProperties, Path location) {
        String[] segments = location.getSegments();
        String[] newSegments = new String[segments.length];
        for (int i = 0; i < segments.length; i++) {
            newSegments[i] = UriEncoder.escapeMatrix(segments[i], false);
        }
        linkProperties.getTemplateParams().put("location", newSegments);
    }

    /**
     * Adds the template values used to build the link to the artifact's own resource through
     * ArtifactEntryDispatcher.
     */
    private static void setArtifactLinkProperties(LinkProperties linkProperties, ArtifactBase artifact) {
        linkProperties.getTemplateParams().put("artifactSdmName", UriEncoder.escapeMatrix(artifact.get_artifactSdmName(), false));
        linkProperties.getTemplateParams().put("uuidOrName", UriEncoder.escapeMatrix(artifact.get_uuid().toString(), false));
    }

    private void generateLinks(DocumentResource<LocationEntry> resource, LinkProcessor linkProcessor, LinkProperties linkProperties) {
        linkProcessor.generateResponseSystemLinks(resource.getMeta(), this, linkProperties, SystemLinks.ALL);

        ((DocumentMetadata) resource.getMeta()).removeLink(((DocumentMetadata) resource.getMeta()).getLink("alternate", "*/*"));
        String selfHref = ((DocumentMetadata) resource.getMeta()).getSelfUrl();
        if (MinimalLocationEntry.EntryType.ARTIFACT.equals(resource.getData().getEntryType())) {
            LocationArtifactEntry entry = (LocationArtifactEntry) resource.getData();
            ArtifactBase artifact = entry.getArtifact();

            if (artifact instanceof DataAttachmentPropertiesGroup) {
                String dataMime = ((DataAttachmentPropertiesGroup) artifact).getContentType();
                if (dataMime != null) // this points to the raw artifact data
                    ((DocumentMetadata) resource.getMeta()).addLink(new LinkBean("alternate", dataMime, selfHref, true));
            }

            // Must run before generateLink so the artifact link template can be expanded from
            // these values.
            setArtifactLinkProperties(linkProperties, artifact);

            linkProcessor.generateLink(resource.getMeta(), "urn:hp.com:2009:02:systinet:platform:artifact", null, ArtifactEntryDispatcher.class, linkProperties);
        } else {
            ((DocumentMetadata) resource.getMeta()).addLink(new LinkBean("alternate", "text/html", selfHref, true));
        }

    }

    /**
     * The collection's own links are generated first, while linkProperties still holds the
     * collection path. The location property is then overwritten for the parent link and for each
     * child in turn.
     */
    private void generateLinks(LocationFeedResource resource, LinkProcessor linkProcessor, LinkProperties linkProperties) {
        linkProcessor.generateResponseSystemLinks(resource.getMeta(), this, linkProperties, SystemLinks.ALL);

        ((CollectionMetadata) resource.getMeta()).removeLink(((CollectionMetadata) resource.getMeta()).getLink("alternate", "*/*"));
        ((CollectionMetadata) resource.getMeta()).addLink(new LinkBean("alternate", "text/html", ((CollectionMetadata) resource.getMeta()).getSelfUrl(), true));

        Path path = resource.getCollectionEntry().getLocationPath().getPath();
        // set the parent link
        if (!path.isRoot()) {
            // For "/a/b" the parent link points to "/a"; the root has no parent, so no parent or
            // related link is added.
            setLinkLocationProperty(linkProperties, path.removeLastSegments(1));
            linkProcessor.generateLink(resource.getMeta(), "urn:hp.com:2009:02:systinet:platform:location:parent", null, this, linkProperties);
            linkProcessor.generateLink(resource.getMeta(), "related", null, this, linkProperties);
        }

        // The feed data is treated as a list of entry resources so that each child can be linked
        // by the entry overload of generateLinks.
        List<DocumentResource<LocationEntry>> entryResources = (List) resource.getData();
        for (DocumentResource<LocationEntry> entryResource : entryResources) {
            Path entryPath = entryResource.getData().getLocationPath().getPath();
            setLinkLocationProperty(linkProperties, entryPath);
            generateLinks(entryResource, linkProcessor, linkProperties);
        }
    }

    /**
     * Builds the zip filename from the path. An artifact at "/docs/spec.wsdl" gives
     * "docs_spec.zip", and the extension is stripped only when the last '.' follows the last '/',
     * so "/a.b/c" keeps its name and gives "a.b_c.zip". A collection "/x/y" gives "x_y.zip", and
     * the root gives "location.zip".
     */
    private static void setContentDisposition(LocationEntry locationEntry, Response response) {
        Path _path = locationEntry.getLocationPath().getPath();
        String path = _path.toString();
        if (MinimalLocationEntry.EntryType.ARTIFACT.equals(locationEntry.getEntryType())) {
            if (path.lastIndexOf(".") > path.lastIndexOf("/"))
                path = path.substring(0, path.lastIndexOf("."));
        } else {
            if (_path.isRoot())
                path = "location";
        }
        // Drops the leading '/' so that it does not turn into a leading '_' when the remaining
        // slashes are replaced.
        if (path.charAt(0) == '/')
            path = path.substring(1);
        path = path.replace("/", "_");
        path += ".zip";
        response.setContentDisposition(true, path);
    }

    /**
     * Declared for any media type with priority 0.7. It ignores inline options and returns an
     * artifact's raw data representation or a collection's HTML rendering.
     */
    @HttpMethod.GET
    @ProducedMime(value = "*/*", priority = 0.7)
    public Response getHtmlOrData(final RestContext request
            , @UriVariableBinding(URI_VAR_DATETIME) final String datetime
            , @UriVariableBinding(URI_VAR_ENV) final String env
            , @UriVariableBinding(URI_VAR_WS) final String ws) {
        auditRequest(request);
        return doControlledDispatch(request, true, true, new Callable<Response>() {
            public Response call() throws Exception {
                String[] segments = getLocationSegments(request);
                LocationEntry locationEntry = getLocationEntry(getLocationPath(segments, datetime, env, ws));

                Representation representation;
                if (MinimalLocationEntry.EntryType.ARTIFACT.equals(locationEntry.getEntryType())) {
                    // Every option is passed as false because only the artifact's data is
                    // returned, not the Atom entry.
                    representation = getEntryResource(locationEntry, false, false, false, false, request).getDataRepresentation();
                } else if (MinimalLocationEntry.EntryType.COLLECTION.equals(locationEntry.getEntryType())) {
                    representation = getFeedResource((LocationCollectionEntry) locationEntry, false, false, false, request).getRepresentation("text/html");
                } else {
                    throw new IllegalStateException("Location EntryType: " + locationEntry.getEntryType());
                }

                return new Response(representation);
            }
        });
    }

    /**
     * Everything after the first '/' of the request path is split on '/'. Empty pieces from
     * doubled or trailing slashes are dropped and each remaining piece is unescaped. A path with
     * no '/' yields an empty array, which getLocationPath turns into the root "/".
     */
    public static String[] getLocationSegments(RestContext request) {
        List<String> locList = new LinkedList<String>();
        String requestPath = request.getRequestPath();
        int idx = requestPath.indexOf("/");
        if (idx != -1) {
            String[] location = requestPath.substring(idx + 1).split("/");
            for (String loc : location) {
                if (loc.length() > 0)
                    locList.add(UriEncoder.unescapeString(loc));
            }
        }
        return locList.toArray(new String[locList.size()]);
    }
}

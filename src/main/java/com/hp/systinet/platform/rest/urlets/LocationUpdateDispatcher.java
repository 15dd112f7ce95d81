/*
 * Handles writes to the repository's location tree over REST. POST creates an artifact under a
 * collection, using the Slug header as its name; PUT replaces an existing artifact; DELETE removes
 * an artifact or a whole collection subtree. Each handler audits the request and then runs its
 * work inside doControlledDispatch. That work resolves the URI segments plus the datetime, env and
 * ws variables to a LocationPath and rejects paths that carry parameters. Create and update stream
 * the request body into a Publisher taken from the Spring bean factory, verify the prepared
 * records, and only then save, while deletes go directly to the repository and location services.
 */
package com.hp.systinet.platform.rest.urlets;

import com.hp.systinet.platform.rest.l10n.L10nPlatformRest;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.publishing.Publisher;
import com.hp.systinet.publishing.PublisherRecord;
import com.hp.systinet.publishing.PublisherResult;
import com.hp.systinet.publishing.exceptions.PublishingException;
import com.hp.systinet.publishing.struct.PublisherInput;
import com.hp.systinet.publishing.struct.ResourceStatus;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.location.LocationCollectionEntry;
import com.hp.systinet.repository.location.LocationEntry;
import com.hp.systinet.repository.location.LocationPath;
import com.hp.systinet.repository.location.MinimalLocationEntry;
import com.hp.systinet.repository.location.util.LocationEntryComparator;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;
import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.http.HttpStatus;
import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;
import org.hp.symphony.rest.server.annotations.ConsumedMime;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;
import org.hp.symphony.rest.uri.UriEncoder;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.Required;

@DispatchedPath(value = "", parent = LocationReadDispatcher.class)
public class LocationUpdateDispatcher extends LocationReadDispatcher implements BeanFactoryAware {

    protected static final Logger log = Logger.getLogger(LocationUpdateDispatcher.class);

    /**
     * Injected through the required setter; within this class it is used only to delete artifacts
     * by UUID.
     */
    private RepositoryService repositoryService;

    /**
     * Set by Spring through BeanFactoryAware and must be present before getPublisher is called.
     */
    private BeanFactory beanFactory;

    public RepositoryService getRepositoryService() {
        return repositoryService;
    }

    @Required
    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    /**
     * Looks the publisher up by bean name on every call instead of holding a reference, so each
     * create or update uses whatever the factory returns for that name at that moment.
     */
    protected Publisher getPublisher() {
        return (Publisher) beanFactory.getBean("sc-publishing.publisher");
    }


    /**
     * This method is rest custom create: a resource is created at given location by POST
     *
     * @param request  current RestContext
     * @param datetime datetime id
     * @param env      environment id
     * @param ws       workspace id
     * @return
     */
    @HttpMethod.POST
    @ConsumedMime("*/*")
    public Response create(final RestContext request, @UriVariableBinding("datetime") final String datetime,
                           @UriVariableBinding("env") final String env, @UriVariableBinding("ws") final String ws) {

        auditRequest(request);

        return doControlledDispatch(request, false, false, new Callable<Response>() {
            public Response call() throws Exception {

                // The raw segments are kept because the new path is built by extending them with
                // the slug.
                final String[] location = LocationReadDispatcher.getLocationSegments(request);
                LocationEntry locationEntry = getLocationEntry(getLocationPath(location, datetime, env, ws));
                // POST only makes sense on a collection; an artifact or any other entry type
                // yields METHOD_NOT_ALLOWED before the Slug header is read.
                if (!MinimalLocationEntry.EntryType.COLLECTION.equals(locationEntry.getEntryType())) {
                    throw new RestException(RestErrorCodes.METHOD_NOT_ALLOWED);
                }

                String slug = request.getHttpHeader("Slug");
                // Without a Slug there is no name for the new artifact, so the request is treated
                // as a client error.
                if (slug == null) {
                    throw new RestException(new L10nPlatformRestCompat("LocationUpdateDispatcher.missing.slug"), RestErrorCodes.CLIENT_ERROR);
                }
                //Append slug to the end of path
                final String[] newLocation = new String[location.length + 1];
                // Example: segments [a, b] give a three-element array with a and b copied and the
                // unescaped slug at index 2, naming a child of collection a/b.
                System.arraycopy(location, 0, newLocation, 0, location.length);
                newLocation[location.length] = UriEncoder.unescapeString(slug);


                LocationPath path = getLocationPath(newLocation, datetime, env, ws);
                checkUpdatableMethodIsAllowed(path);
                createArtifact(path, request);

                Response response = new Response(HttpStatus.CREATED.getCode());

                // The Location header points the client at the new resource, built from the
                // request's base URI and the child path.
                response.setLocation(getLocationUri(request.getBaseUri(), path).toString());
                return response;
            }
        });
    }

    @HttpMethod.PUT
    @ConsumedMime("*/*")
    public Response update(final RestContext request, @UriVariableBinding("datetime") final String datetime,
                           @UriVariableBinding("env") final String env, @UriVariableBinding("ws") final String ws) {

        auditRequest(request);

        return doControlledDispatch(request, false, false, new Callable<Response>() {
            public Response call() throws Exception {
                // Unlike create, this path is the target itself; updateArtifact then requires it
                // to already be an artifact.
                LocationPath path = getLocationPath(getLocationSegments(request), datetime, env, ws);
                checkUpdatableMethodIsAllowed(path);
                updateArtifact(path, request);
                return new Response(HttpStatus.OK.getCode());
            }
        });
    }

    /**
     * HTTP DELETE method
     *
     * @param request http request
     * @return
     */
    @HttpMethod.DELETE
    public Response delete(final RestContext request, @UriVariableBinding("datetime") final String datetime,
                           @UriVariableBinding("env") final String env, @UriVariableBinding("ws") final String ws) {

        auditRequest(request);

        return doControlledDispatch(request, false, false, new Callable<Response>() {
            public Response call() throws Exception {
                LocationPath path = getLocationPath(getLocationSegments(request), datetime, env, ws);
                checkUpdatableMethodIsAllowed(path);
                LocationEntry locationEntry = getLocationEntry(path);
                // Artifacts are removed by UUID and collections are emptied recursively; any other
                // entry type is reported as an illegal state, not a client error.
                if (MinimalLocationEntry.EntryType.ARTIFACT.equals(locationEntry.getEntryType())) {
                    deleteArtifact(locationEntry.getId());
                } else if (MinimalLocationEntry.EntryType.COLLECTION.equals(locationEntry.getEntryType())) {
                    deleteCollection(path);
                } else {
                    throw new IllegalStateException("Location EntryType: " + locationEntry.getEntryType());
                }
                return new Response(HttpStatus.OK.getCode());
            }
        });
    }

    /**
     * Refuses to overwrite: if anything already occupies the location, the call fails with
     * DOCUMENT_ALREADY_EXISTS before the body is read. The prepared record must come back NEW or
     * IDENTICAL, and save runs only after that check passes, so a rejected result is never saved.
     */
    public void createArtifact(LocationPath location, RestContext request) throws IOException {
        if (getLocationService().locationTakenBy(location) != null) {
            throw new RestException(RestErrorCodes.DOCUMENT_ALREADY_EXISTS);
        }

        PublisherInput input = PublisherInput.stream(request.getMessageBody(), location.getPath().toString());

        Publisher publisher = getPublisher();

        PublisherResult result = publisher.prepare(input);
        checkPublisherRecord(result, location, ResourceStatus.NEW);
        publisher.save(result);
    }

    /**
     * Requires an existing artifact at the location, so a collection there yields
     * METHOD_NOT_ALLOWED. The prepared record for the path must be CHANGED or IDENTICAL before
     * saving.
     */
    public void updateArtifact(LocationPath location, RestContext request) throws IOException {
        LocationEntry locationEntry = getLocationEntry(location);
        if (!MinimalLocationEntry.EntryType.ARTIFACT.equals(locationEntry.getEntryType())) {
            throw new RestException(RestErrorCodes.METHOD_NOT_ALLOWED);
        }

        PublisherInput input = PublisherInput.stream(request.getMessageBody(), location.getPath().toString());

        Publisher publisher = getPublisher();

        PublisherResult result = publisher.prepare(input);
        checkPublisherRecord(result, location, ResourceStatus.CHANGED);
        publisher.save(result);
    }

    /**
     * Walks every prepared record first, logging warnings and rethrowing the first non-warning
     * reason as is. After that, the record for the location path must exist and carry either
     * IDENTICAL or the expected status. Example: an update whose record comes back NEW fails with
     * IllegalStateException, and so does a create that comes back CHANGED.
     */
    private void checkPublisherRecord(PublisherResult result, LocationPath location, ResourceStatus recordStatus) throws PublishingException {
        for (PublisherRecord record : result.list()) {
            PublishingException reasonException = record.getReason();
            if (reasonException != null) {
                if (reasonException.isWarning()) {
                    log.warn(new L10nPlatformRest("LocationUpdateDispatcher.publisher.warning").arg(location.toString()).arg(reasonException.getMessage()));
                } else {
                    throw reasonException;
                }
            }
        }
        PublisherRecord locationRecord = result.getRecordByLocation(location.getPath().toString());
        if (locationRecord == null) {
            throw new IllegalStateException(new L10nPlatformRest("LocationUpdateDispatcher.publisher.no.record").arg(location.toString()).getString());
        }
        if (!ResourceStatus.IDENTICAL.equals(locationRecord.getStatus()) && !recordStatus.equals(locationRecord.getStatus())) {
            throw new IllegalStateException(new L10nPlatformRest("LocationUpdateDispatcher.publisher.illegal.state")
                    .arg(location.toString()).arg(locationRecord.getStatus()).getString());
        }
    }

    public void deleteArtifact(Uuid artifactUuid) {
        repositoryService.deleteArtifact(artifactUuid);
    }

    /**
     * Recursively delete collection on location.
     *
     * @param location path to collection
     */
    public void deleteCollection(LocationPath location) {
        // Children are listed sorted by name and handled depth-first: artifacts are deleted
        // directly and subcollections recurse, so a collection is already empty when it is itself
        // removed.
        LocationCollectionEntry collectionEntry = getLocationService().getCollection(location);
        List<LocationEntry> locs = getLocationService().listCollectionEntries(collectionEntry, LocationEntryComparator.BY_NAME);
        for (LocationEntry loc : locs) {
            if (MinimalLocationEntry.EntryType.ARTIFACT.equals(loc.getEntryType())) {
                deleteArtifact(loc.getId());
            } else {
                deleteCollection(loc.getLocationPath());
            }
        }
        // The root is never removed; deleting the root path clears its contents but leaves the
        // root collection in place.
        if (!location.getPath().isRoot()) {
            getLocationService().deleteCollection(location);
        }
    }

    /**
     * Checks if the requested path can be modified.
     * In general tagged paths can't be modified
     *
     * @param location location path as exposed
     * @throws RestException if the method is not allowed
     */
    public void checkUpdatableMethodIsAllowed(LocationPath location) throws RestException {
        // Any parameter on the path, whatever its value, blocks the modifying method; only a path
        // with an empty parameter map passes.
        if (location.getParametersAsMap().size() != 0) {
            throw new RestException(RestErrorCodes.METHOD_NOT_ALLOWED);
        }
    }
}

/*
 * Applies REST write requests to a repository service. Adding reads an artifact from the request
 * body, checks its type name against the expected one and creates it. Updating and undeleting
 * share one routine: a deleted artifact is first restored, then a request body, when read, may
 * move the artifact to another domain and its non-system properties are merged into the stored
 * copy, which is saved only if a value changed; all properties are then fetched so the caller gets
 * a complete artifact. Delete, purge and undelete wrap repository exceptions as
 * internal-server-error REST exceptions.
 */
package com.hp.systinet.platform.rest.process.impl;

import com.hp.systinet.platform.rest.exceptions.PlatformRestException;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRestCompat;
import com.hp.systinet.platform.rest.process.ModificationActionProcessor;
import com.hp.systinet.platform.rest.representations.ArtifactXmlRepresentation;
import com.hp.systinet.platform.rest.resources.ArtifactEntryResource;
import com.hp.systinet.platform.serialization.ArtifactXmlDeSerializer;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.io.IOException;
import java.util.List;

import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.server.RestContext;

public class ModificationActionProcessorImpl implements ModificationActionProcessor {

    private ArtifactXmlDeSerializer deSerializer;

    private RepositoryService repositoryService;
    private ArtifactFactory artifactFactory;

    public ArtifactFactory getArtifactFactory() {
        return artifactFactory;
    }

    public void setArtifactFactory(ArtifactFactory artifactFactory) {
        this.artifactFactory = artifactFactory;
    }

    public RepositoryService getRepositoryService() {
        return repositoryService;
    }

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public void setDeSerializer(ArtifactXmlDeSerializer deSerializer) {
        this.deSerializer = deSerializer;
    }

    public ArtifactXmlDeSerializer getDeSerializer() {
        return deSerializer;
    }

    public ArtifactBase addArtifact(RestContext request, String sdmName) {
        ArtifactBase deserializedArtifact = deserializeArtifact(request);
        // A body of another artifact type is reported as collection not found, with the body's
        // type and the expected type as message arguments.
        if (!deserializedArtifact.get_artifactSdmName().equals(sdmName)) {
            throw new PlatformRestException(
                    new L10nPlatformRestCompat("wrong.artifact.sdm.name").arg(deserializedArtifact.get_artifactSdmName()).arg(sdmName),
                    RestErrorCodes.COLLECTION_NOT_FOUND);
        }
        return getRepositoryService().createArtifact(deserializedArtifact, null);
    }

    public void deleteArtifact(ArtifactBase artifact) {
        try {
            getRepositoryService().deleteArtifact(artifact.get_uuid());
        } catch (RepositoryException e) {
            // The repository exception is not attached; only the message key and error code reach
            // the caller.
            throw new PlatformRestException(new L10nPlatformRestCompat("ActionProcessorImpl.cantdelete"),
                    RestErrorCodes.INTERNAL_SERVER_ERROR);
        }
    }

    public ArtifactBase undeleteArtifact(RestContext request, ArtifactBase artifact) {
        // Passing true lets an empty body mean a plain undelete with no property changes.
        return updateUndeleteChangeDomain(request, artifact, true);
    }

    public void purgeArtifact(ArtifactBase artifact) {
        try {
            getRepositoryService().purgeArtifact(artifact);
        } catch (RepositoryException e) {
            throw new PlatformRestException(new L10nPlatformRestCompat("ActionProcessorImpl.cantpurge"),
                    RestErrorCodes.INTERNAL_SERVER_ERROR);
        }
    }

    public ArtifactBase updateArtifact(RestContext request, ArtifactBase artifact) {
        // Passing false makes the body be read even when it is empty or has no media type.
        return updateUndeleteChangeDomain(request, artifact, false);
    }

    /**
     * The returned artifact can be a different object from the argument, since undelete and update
     * return the repository's copy; callers must use the return value.
     */
    protected ArtifactBase updateUndeleteChangeDomain(RestContext request, ArtifactBase artifact, boolean acceptEmptyBody) {
        // Restoring comes first, so updating a deleted artifact also undeletes it.
        if (artifact.is_deleted()) {
            artifact = undeleteArtifactInternal(artifact);
        }

        // update artifact from XML
        if ((request.getInputContentLength() != 0 && request.getInputMediaType() != null) || !acceptEmptyBody) {
            // Reached for a nonzero content length with a media type, or whenever empty bodies are
            // refused; a length of -1 also counts as nonzero. An undelete with length 0 skips
            // straight to the property fetch.
            ArtifactBase deserializedArtifact = deserializeArtifact(request);
            // An uninitialized _domainId in the body means no move is requested.
            String deserializedDomainId = deserializedArtifact.isPropertyInitialized("_domainId") ?
                    deserializedArtifact.get_domainId() : null;
            // The move precedes the property merge and happens only when the domain differs.
            if (deserializedDomainId != null && !artifact.get_domainId().equals(deserializedDomainId)) {
                repositoryService.moveToDomain(artifact, deserializedDomainId);
            }
            artifact = updateArtifactInternal(artifact, deserializedArtifact);
        }
        // fetch all artifact properties from repository
        repositoryService.fetchArtifactProperties(artifact, ArtifactPartSelector.ALL_PROPERTIES);
        return artifact;
    }

    /**
     * Fills a fresh ArtifactEntryResource through ArtifactXmlRepresentation and returns its
     * artifact; an IOException becomes an internal-server-error REST exception that keeps the
     * cause.
     */
    private ArtifactBase deserializeArtifact(RestContext request) {
        ArtifactEntryResource resource = new ArtifactEntryResource();
        ArtifactXmlRepresentation<ArtifactEntryResource> artifactXml = new ArtifactXmlRepresentation<ArtifactEntryResource>(resource);
        artifactXml.setDeSerializer(getDeSerializer());
        try {
            request.deserializeTo(artifactXml);
        } catch (IOException e) {
            throw new PlatformRestException(new L10nPlatformRestCompat("xml.serialization.error"), RestErrorCodes.INTERNAL_SERVER_ERROR, e);
        }

        return resource.getData();
    }

    protected ArtifactBase undeleteArtifactInternal(ArtifactBase artifact) {
        try {
            return getRepositoryService().undeleteArtifact(artifact);
        } catch (RepositoryException e) {
            throw new PlatformRestException(new L10nPlatformRestCompat("ActionProcessorImpl.cantundelete"),
                    RestErrorCodes.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Properties the body did not initialize are left as stored, so a partial body acts as a
     * patch. Example: a body setting one property equal to its stored value finds no difference,
     * makes no repository call, and returns the argument unchanged.
     */
    protected ArtifactBase updateArtifactInternal(ArtifactBase repositoryArtifact, ArtifactBase xmlArtifact) {
        List<PropertyDescriptor> properties = xmlArtifact.getArtifactDescriptor().enumerateProperties();

        // Set to true if differences found between artifacts
        boolean diffFound = false;

        for (PropertyDescriptor propertyDescriptor : properties) {
            // System properties from the body are never copied.
            if (propertyDescriptor.isSystemProperty()) {
                continue;
            }
            String propertyName = propertyDescriptor.getSdmName();
            if (xmlArtifact.isPropertyInitialized(propertyName)) {
                if (!repositoryArtifact.isPropertyInitialized(propertyName)) {
                    // A property not yet loaded on the stored artifact is copied without
                    // comparison.
                    repositoryArtifact.setProperty(propertyName, xmlArtifact.getProperty(propertyName));
                    diffFound = true;
                } else {
                    PropertyValue xmlProp = propertyDescriptor.getPropertyCardinality().isMultiple() ?
                            xmlArtifact.getMultiProperty(propertyName) : xmlArtifact.getProperty(propertyName);
                    PropertyValue repProp = propertyDescriptor.getPropertyCardinality().isMultiple() ?
                            repositoryArtifact.getMultiProperty(propertyName) : repositoryArtifact.getProperty(propertyName);
                    // Treated as changed unless both are the same reference or both are non-null
                    // and equal, so null against null matches and null against a value is a
                    // change.
                    if (xmlProp != repProp && !(xmlProp != null && repProp != null && xmlProp.equals(repProp))) {
                        repositoryArtifact.setProperty(propertyName, xmlProp);
                        diffFound = true;
                    }
                }


            }
        }

        if (!diffFound) {
            return repositoryArtifact;
        }

        return getRepositoryService().updateArtifact(repositoryArtifact);
    }
}

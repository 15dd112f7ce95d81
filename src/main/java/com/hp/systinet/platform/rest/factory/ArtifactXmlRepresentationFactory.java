package com.hp.systinet.platform.rest.factory;

import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.rest.representations.ArtifactXmlRepresentation;
import com.hp.systinet.platform.rest.resources.ArtifactEntryResource;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

/**
 * A factory to create new xml representation for Artifact.
 * 
 */
public interface ArtifactXmlRepresentationFactory {
    /**
     * Creates a new instance of Artifact xml representation with given
     * parameters.
     * 
     * @param artifactResource
     *            resource with which should be the xml representation
     *            constructed
     * @param hrefBuilder
     *            href builder to be used for href creation
     * @param partsToSerialize
     *            if <code>null</code>, everything is serialized, otherwise
     *            only selected part of it
     * @return new instance of Artifact xml representation
     */
    public ArtifactXmlRepresentation<ArtifactEntryResource> newXmlRepresentation(
            ArtifactEntryResource artifactResource, HrefBuilder hrefBuilder,
            ArtifactPartSelector partsToSerialize);
}

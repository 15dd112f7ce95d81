package com.hp.systinet.platform.rest.factory;

import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.rest.representations.RelationXmlRepresentation;
import com.hp.systinet.platform.rest.resources.ArtifactRelationEntryResource;

/**
 * A factory interface to do xml representation of an artifact relation.
 * 
 */
public interface RelationXmlRepresentationFactory {
    /**
     * Creates and returns new xml relation representation instance with given
     * parameter.
     * 
     * @param relation
     *            an relation artifact for which xml representation is desired
     * @param hrefBuilder
     *            a href builder for creation of href's used by given relation
     *            artifact
     * @return a new instance of an xml representation
     */
    RelationXmlRepresentation<ArtifactRelationEntryResource> newXmlRepresentation(
            ArtifactRelationEntryResource relation, HrefBuilder hrefBuilder);
}

package com.hp.systinet.platform.rest.factory.impl;

import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.rest.factory.RelationXmlRepresentationFactory;
import com.hp.systinet.platform.rest.representations.RelationXmlRepresentation;
import com.hp.systinet.platform.rest.resources.ArtifactRelationEntryResource;
import com.hp.systinet.platform.serialization.RelationDeSerializer;

/**
 * Implementation of a {@link RelationXmlRepresentationFactory} interface.
 * 
 */
public class RelationXmlRepresentationFactoryImpl implements
        RelationXmlRepresentationFactory {

    /** internal relation de-serializer */
    private RelationDeSerializer relationDeSerializer;

    /**
     * Returns the relation de-serializer.
     * 
     * @return the relation de-serializer
     */
    public RelationDeSerializer getRelationDeSerializer() {
        return relationDeSerializer;
    }

    /**
     * Sets the new value of the relation de-serializer property value.
     * 
     * @param relationDeSerializer
     *            new value of the relation de-serializer property
     */
    public void setRelationDeSerializer(
            RelationDeSerializer relationDeSerializer) {
        this.relationDeSerializer = relationDeSerializer;
    }

    /**
     * @see com.hp.systinet.platform.rest.factory.RelationXmlRepresentationFactory#newXmlRepresentation(com.hp.systinet.platform.rest.resources.ArtifactRelationEntryResource,
     *      com.hp.systinet.platform.rest.builders.HrefBuilder)
     */
    public RelationXmlRepresentation<ArtifactRelationEntryResource> newXmlRepresentation(
            ArtifactRelationEntryResource relation, HrefBuilder hrefBuilder) {
        // A new instance per call keeps the relation and href builder of one request out of any
        // other.
        RelationXmlRepresentation<ArtifactRelationEntryResource> xmlRep = new RelationXmlRepresentation<ArtifactRelationEntryResource>();
        xmlRep.setHrefBuilder(hrefBuilder);
        xmlRep.setResource(relation);
        // The injected relation de-serializer is shared across all created representations; it is
        // null until the setter has been called.
        xmlRep.setRelationDeSerializer(getRelationDeSerializer());
        return xmlRep;
    }
}

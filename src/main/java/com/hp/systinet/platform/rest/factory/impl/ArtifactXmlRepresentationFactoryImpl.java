/*
 * Builds an ArtifactXmlRepresentation for one artifact entry resource by filling a fresh instance
 * with the de-serializer held by this factory and with the href builder, resource and part
 * selector given per call. The de-serializer is set once through setDeSerializer and is then
 * shared by every representation this factory creates. That setter has to be called before
 * newXmlRepresentation, or each representation receives a null de-serializer.
 */
package com.hp.systinet.platform.rest.factory.impl;

import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.rest.factory.ArtifactXmlRepresentationFactory;
import com.hp.systinet.platform.rest.representations.ArtifactXmlRepresentation;
import com.hp.systinet.platform.rest.resources.ArtifactEntryResource;
import com.hp.systinet.platform.serialization.ArtifactXmlDeSerializer;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

/**
 * An implementation for the {@link ArtifactXmlRepresentationFactory}
 * interface. Artifacs' xml representation
 * 
 */
public class ArtifactXmlRepresentationFactoryImpl implements
        ArtifactXmlRepresentationFactory {

    /** De-serializer */
    private ArtifactXmlDeSerializer deSerializer;

    /**
     * Setter for the <code>deSerializer</code> property.
     * 
     * @param deSerializer
     *            an artifact de-serializer
     */
    public void setDeSerializer(ArtifactXmlDeSerializer deSerializer) {
        this.deSerializer = deSerializer;
    }

    /**
     * Getter for the <code>deSerializer</code> property.
     * 
     * @return the <code>deSerializer</code> property
     */
    public ArtifactXmlDeSerializer getDeSerializer() {
        return deSerializer;
    }

    /**
     * @see com.hp.systinet.platform.rest.factory.ArtifactXmlRepresentationFactory#newXmlRepresentation(com.hp.systinet.platform.rest.resources.ArtifactEntryResource,
     *      com.hp.systinet.platform.rest.builders.HrefBuilder,
     *      com.hp.systinet.repository.structures.ArtifactPartSelector)
     */
    public ArtifactXmlRepresentation<ArtifactEntryResource> newXmlRepresentation(
            ArtifactEntryResource artifactResource, HrefBuilder hrefBuilder,
            ArtifactPartSelector partsToSerialize) {
        // A new representation is made on every call, so per-call state such as the href builder
        // and resource is never shared between callers.
        ArtifactXmlRepresentation<ArtifactEntryResource> retVal = new ArtifactXmlRepresentation<ArtifactEntryResource>();
        retVal.setDeSerializer(getDeSerializer());
        retVal.setHrefBuilder(hrefBuilder);
        retVal.setResource(artifactResource);
        // The selector is passed on unchanged, null included; the interface defines null as
        // serializing the whole artifact.
        retVal.setSerializationPartSelector(partsToSerialize);
        return retVal;
    }
}

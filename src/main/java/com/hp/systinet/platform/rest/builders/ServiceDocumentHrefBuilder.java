package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;

/**
 * ServiceDocumentHrefBuilder builds URIs to locations referred from ServiceDocument.
 */
public interface ServiceDocumentHrefBuilder {

    /**
     * Get URI of the artifact feed for the given artifact type.
     *
     * @param artifactDescriptor a non null descriptor of artifact
     * @return uri of the artifact feed
     */
    String buildArtifactFeedHref(ArtifactDescriptor artifactDescriptor);

    /**
     * HRef of a location. 
     *
     * @param url url of the location
     * @return uri representing the location described by 'url'
     */
    String buildLocationHref(String url);


    /**
     * Builds the href of an Atom Category for a category scheme and value.
     *
     * @param scheme category scheme
     * @param value  category value in an category scheme
     *
     * @return string containing value for the scheme attribute
     *
     */
    String buildAtomCategoryHref(String scheme, String value);
}

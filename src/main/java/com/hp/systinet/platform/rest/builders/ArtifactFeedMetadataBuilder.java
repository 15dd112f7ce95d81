package com.hp.systinet.platform.rest.builders;

import org.hp.symphony.rest.resource.meta.CollectionMetadata;

/**
 * Build metadata for a collection of artifacts (atom feed).
 */
public interface ArtifactFeedMetadataBuilder {

    /**
     * Build metadata for feed represented by CollectionMetadata.
     * 
     * @param command parameters for feed metadata built
     * @return an instance of CollectionMetadata describing feed.
     */
    CollectionMetadata buildFeedMetadata(FeedMetadataCommand command);

}

/*
 * Contract for building the CollectionMetadata of a relations feed, reusing the artifact
 * FeedMetadataCommand.
 */
package com.hp.systinet.platform.rest.builders;

import org.hp.symphony.rest.resource.meta.CollectionMetadata;

public interface ArtifactRelationsFeedMetadataBuilder {
    CollectionMetadata buildFeedMetadata(FeedMetadataCommand command);

}

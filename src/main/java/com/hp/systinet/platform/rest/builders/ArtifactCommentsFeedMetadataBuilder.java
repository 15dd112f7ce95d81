/*
 * Contract for building the CollectionMetadata of a comments feed from a
 * CommentFeedMetadataCommand.
 */
package com.hp.systinet.platform.rest.builders;

import org.hp.symphony.rest.resource.meta.CollectionMetadata;

public interface ArtifactCommentsFeedMetadataBuilder {
    CollectionMetadata buildFeedMetadata(CommentFeedMetadataCommand command);

}

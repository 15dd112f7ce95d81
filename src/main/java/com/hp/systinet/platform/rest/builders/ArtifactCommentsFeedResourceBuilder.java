/*
 * Contract for building a whole ArtifactCommentsFeedResource from one CommentFeedResourceCommand,
 * which carries both feed metadata and comment data.
 */
package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.platform.rest.resources.ArtifactCommentsFeedResource;

public interface ArtifactCommentsFeedResourceBuilder {
    ArtifactCommentsFeedResource buildArtifactCommentsFeedResource(CommentFeedResourceCommand command);

}

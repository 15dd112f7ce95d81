/*
 * Contract for turning one Comment into an ArtifactCommentsEntryResource, using the hrefs and
 * optional metadata command held in a CommentEntryResourceCommand.
 */
package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.platform.rest.resources.ArtifactCommentsEntryResource;
import com.hp.systinet.sc.comments.Comment;

public interface ArtifactCommentsEntryResourceBuilder {
    ArtifactCommentsEntryResource buildArtifactCommentEntryResource(Comment comment, CommentEntryResourceCommand command);

}

/*
 * Contract for producing the DocumentMetadata of one comment entry, configured by a
 * CommentEntryMetadataCommand.
 */
package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.sc.comments.Comment;

import org.hp.symphony.rest.resource.meta.DocumentMetadata;

public interface ArtifactCommentsEntryMetadataBuilder {
    DocumentMetadata buildCommentMetadata(Comment comment, CommentEntryMetadataCommand command);

}

/*
 * Wraps one comment into an entry resource. The comment is always stored as the resource data.
 * Metadata is added only when the command carries an entry metadata command, and that work is
 * delegated to the injected ArtifactCommentsEntryMetadataBuilder.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ArtifactCommentsEntryMetadataBuilder;
import com.hp.systinet.platform.rest.builders.ArtifactCommentsEntryResourceBuilder;
import com.hp.systinet.platform.rest.builders.CommentEntryMetadataCommand;
import com.hp.systinet.platform.rest.builders.CommentEntryResourceCommand;
import com.hp.systinet.platform.rest.resources.ArtifactCommentsEntryResource;
import com.hp.systinet.sc.comments.Comment;

import org.apache.commons.lang.Validate;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;

public class ArtifactCommentsEntryResourceBuilderImpl implements ArtifactCommentsEntryResourceBuilder {

	private ArtifactCommentsEntryMetadataBuilder entryMetaBuilder;

	public ArtifactCommentsEntryMetadataBuilder getEntryMetaBuilder() {
		return entryMetaBuilder;
	}

	public void setEntryMetaBuilder(ArtifactCommentsEntryMetadataBuilder entryMetaBuilder) {
		this.entryMetaBuilder = entryMetaBuilder;
	}

	public ArtifactCommentsEntryResource buildArtifactCommentEntryResource(Comment comment, CommentEntryResourceCommand buildCmd) {
		// Both arguments must be non-null; Validate throws IllegalArgumentException otherwise.
		Validate.notNull(comment);
		Validate.notNull(buildCmd);

		ArtifactCommentsEntryResource entryResource = new ArtifactCommentsEntryResource();

		CommentEntryMetadataCommand entryMetadataCommand = buildCmd.getEntryMetadataCommand();
		// Without a metadata command the resource gets no meta and the metadata builder is not
		// called, so the builder only has to be injected when metadata is requested.
		if (entryMetadataCommand != null) {
			DocumentMetadata entryMetadata = getEntryMetaBuilder().buildCommentMetadata(comment, entryMetadataCommand);
			entryResource.setMeta(entryMetadata);
		}

		entryResource.setData(comment);

		return entryResource;
	}

}

/*
 * Assembles a feed resource of comments. The feed metadata builder turns the command's feed
 * metadata command into the feed meta. Then the entry resource builder is called once per comment
 * in the command's data list, in list order, and each result is appended as an entry. Every entry
 * is built with the same entry resource command. Both builders must be injected before the first
 * build.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ArtifactCommentsEntryResourceBuilder;
import com.hp.systinet.platform.rest.builders.ArtifactCommentsFeedMetadataBuilder;
import com.hp.systinet.platform.rest.builders.ArtifactCommentsFeedResourceBuilder;
import com.hp.systinet.platform.rest.builders.CommentEntryResourceCommand;
import com.hp.systinet.platform.rest.builders.CommentFeedMetadataCommand;
import com.hp.systinet.platform.rest.builders.CommentFeedResourceCommand;
import com.hp.systinet.platform.rest.resources.ArtifactCommentsFeedResource;
import com.hp.systinet.sc.comments.Comment;

import java.util.List;

import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.model.DocumentResource;

public class ArtifactCommentsFeedResourceBuilderImpl implements
		ArtifactCommentsFeedResourceBuilder {

	private ArtifactCommentsFeedMetadataBuilder feedMetadataBuilder;
	private ArtifactCommentsEntryResourceBuilder entryResourceBuilder;

	public ArtifactCommentsFeedMetadataBuilder getFeedMetadataBuilder() {
		return feedMetadataBuilder;
	}

	public void setFeedMetadataBuilder(
			ArtifactCommentsFeedMetadataBuilder feedMetadataBuilder) {
		this.feedMetadataBuilder = feedMetadataBuilder;
	}

	public ArtifactCommentsEntryResourceBuilder getEntryResourceBuilder() {
		return entryResourceBuilder;
	}

	public void setEntryResourceBuilder(
			ArtifactCommentsEntryResourceBuilder entryResourceBuilder) {
		this.entryResourceBuilder = entryResourceBuilder;
	}

	public ArtifactCommentsFeedResource buildArtifactCommentsFeedResource(
			CommentFeedResourceCommand buildCmd) {
		ArtifactCommentsFeedResource feedResource = new ArtifactCommentsFeedResource();

		// set feed metadata
		CommentFeedMetadataCommand feedMetadataCommand = buildCmd
				.getCommentFeedMetadataCommand();
		// Metadata is always built before the entries, and the feed metadata command is passed on
		// as obtained, without a null check here.
		CollectionMetadata feedMetadata = getFeedMetadataBuilder()
				.buildFeedMetadata(feedMetadataCommand);
		feedResource.setMeta(feedMetadata);

		// set feed entries
		CommentEntryResourceCommand entryResourceCommand
				= buildCmd.getCommentEntryResourceCommand();
		// The data list must be non-null; an empty list yields a feed with metadata and no
		// entries.
		List<Comment> comments = buildCmd.getData();
		for (Comment comment : comments) {
			DocumentResource entryResource =
					getEntryResourceBuilder().buildArtifactCommentEntryResource(
					comment, entryResourceCommand);
			feedResource.addEntry(entryResource);
		}

		return feedResource;
	}

}

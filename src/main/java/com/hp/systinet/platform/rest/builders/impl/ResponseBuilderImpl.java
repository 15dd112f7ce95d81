/*
 * Turns artifacts, an artifact's relations and comment commands into REST responses by delegating
 * to four injected resource builders. Each builder is set through its setter before the matching
 * method runs. For single entries and artifact feeds, the request's link processor rewrites the
 * links in the built resource; the resource is then rendered in the request's output media type
 * and wrapped in a Response. The two feed methods wrap the caller's href builder and feed metadata
 * in a feed command, and nest inside it an entry command that carries the inline-content and
 * explicit-revision flags. The comments feed takes a ready-made command and only builds and
 * renders it.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ArtifactCommentsFeedResourceBuilder;
import com.hp.systinet.platform.rest.builders.ArtifactEntryResourceBuilder;
import com.hp.systinet.platform.rest.builders.ArtifactFeedResourceBuilder;
import com.hp.systinet.platform.rest.builders.ArtifactRelationsFeedResourceBuilder;
import com.hp.systinet.platform.rest.builders.CommentFeedResourceCommand;
import com.hp.systinet.platform.rest.builders.EntryResourceCommand;
import com.hp.systinet.platform.rest.builders.FeedMetadataCommand;
import com.hp.systinet.platform.rest.builders.FeedResourceCommand;
import com.hp.systinet.platform.rest.builders.HrefBuilder;
import com.hp.systinet.platform.rest.builders.ResponseBuilder;
import com.hp.systinet.platform.rest.resources.ArtifactCommentsFeedResource;
import com.hp.systinet.platform.rest.resources.ArtifactEntryResource;
import com.hp.systinet.platform.rest.resources.ArtifactFeedResource;
import com.hp.systinet.platform.rest.resources.ArtifactRelationsFeedResource;
import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.List;

import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;

/**
 * ResponseBuilder implementation.
 * 
 * Composes entry and feed responses for artifacts, their relations and comments.
 */
public class ResponseBuilderImpl implements ResponseBuilder {

	/**
	 * Used by buildArtifactEntryResponse; if it is null there, the call ends in a
	 * NullPointerException.
	 */
	private ArtifactEntryResourceBuilder artifactEntryBuilder;

	/**
	 * Used by buildArtifactFeedResponse to turn a list of artifacts into one feed resource.
	 */
	private ArtifactFeedResourceBuilder artifactFeedBuilder;

	/**
	 * Used by buildArtifactRelationsFeedResponse to derive a feed from a single artifact.
	 */
	private ArtifactRelationsFeedResourceBuilder artifactRelationsFeedResourceBuilder;

	/**
	 * Used by buildArtifactCommentsFeedResponse with a command the caller has already built.
	 */
	private ArtifactCommentsFeedResourceBuilder artifactCommentsFeedResourceBuilder;

	public ArtifactFeedResourceBuilder getArtifactFeedBuilder() {
		return artifactFeedBuilder;
	}

	public void setArtifactFeedBuilder(ArtifactFeedResourceBuilder artifactFeedBuilder) {
		this.artifactFeedBuilder = artifactFeedBuilder;
	}

	public void setArtifactEntryBuilder(ArtifactEntryResourceBuilder artifactEntryBuilder) {
		this.artifactEntryBuilder = artifactEntryBuilder;
	}

	public ArtifactEntryResourceBuilder getArtifactEntryBuilder() {
		return artifactEntryBuilder;
	}

	public ArtifactRelationsFeedResourceBuilder getArtifactRelationsFeedResourceBuilder() {
		return artifactRelationsFeedResourceBuilder;
	}

	public void setArtifactRelationsFeedResourceBuilder(
			ArtifactRelationsFeedResourceBuilder artifactRelationsFeedResourceBuilder) {
		this.artifactRelationsFeedResourceBuilder = artifactRelationsFeedResourceBuilder;
	}

	public ArtifactCommentsFeedResourceBuilder getArtifactCommentsFeedResourceBuilder() {
		return artifactCommentsFeedResourceBuilder;
	}

	public void setArtifactCommentsFeedResourceBuilder(ArtifactCommentsFeedResourceBuilder artifactCommentsFeedResourceBuilder) {
		this.artifactCommentsFeedResourceBuilder = artifactCommentsFeedResourceBuilder;
	}

	/**
	 * Builds the entry from the caller's command, lets the request's link processor rewrite only
	 * the links in its metadata, then renders it in the media type the request asks for.
	 */
	public Response buildArtifactEntryResponse(RestContext request, ArtifactBase artifact, EntryResourceCommand entryResourceCommand) {
		ArtifactEntryResource artifactEntryResource = getArtifactEntryBuilder().buildArtifactEntryResource(artifact, entryResourceCommand);
		request.getLinkProcessor().convertAllLinksToExpectedForm(artifactEntryResource.getMeta());
		return new Response(artifactEntryResource.getRepresentation(request.getOutputMediaType()));
	}

	public Response buildArtifactFeedResponse(RestContext request, List<ArtifactBase> artifacts, HrefBuilder hrefBuilder, FeedMetadataCommand feedMetadataCommand, boolean inlineContent,
			boolean explicitRevisions) {
		// The same hrefBuilder goes into both the feed command and the entry command, so
		// feed-level and entry-level links come from one builder.
		FeedResourceCommand feedResourceCommand = new FeedResourceCommand(hrefBuilder, feedMetadataCommand);
		EntryResourceCommand entryResourceCommand = new EntryResourceCommand(hrefBuilder, true, true);
		entryResourceCommand.setInlineContent(inlineContent);
		entryResourceCommand.setExplicitRevision(explicitRevisions);
		// pass the parts info from meta command into the command for the entries
		entryResourceCommand.setPartsToSerialize(feedMetadataCommand.getPartsToSerialize());
		feedResourceCommand.setEntryResourceCommand(entryResourceCommand);
		ArtifactFeedResource artifactFeedResource = getArtifactFeedBuilder().buildArtifactFeedResource(artifacts, feedResourceCommand);

		// The whole feed resource goes to the link processor, not just its metadata as in
		// buildArtifactEntryResponse.
		request.getLinkProcessor().convertAllLinksToExpectedForm(artifactFeedResource);
		return new Response(artifactFeedResource.getRepresentation(request.getOutputMediaType()));
	}

	/**
	 * Sets up the commands the same way as buildArtifactFeedResponse, but the relations builder
	 * derives the feed from the one given artifact, and feedMetadataCommand is used only for the
	 * feed command.
	 */
	public Response buildArtifactRelationsFeedResponse(RestContext request, ArtifactBase artifact, HrefBuilder hrefBuilder, FeedMetadataCommand feedMetadataCommand, boolean inlineContent,
			boolean explicitRevisions) {
		FeedResourceCommand feedResourceCommand = new FeedResourceCommand(hrefBuilder, feedMetadataCommand);
		EntryResourceCommand entryResourceCommand = new EntryResourceCommand(hrefBuilder, true, true);
		entryResourceCommand.setInlineContent(inlineContent);
		entryResourceCommand.setExplicitRevision(explicitRevisions);
		feedResourceCommand.setEntryResourceCommand(entryResourceCommand);
		ArtifactRelationsFeedResource artifactRelationsFeedResource = getArtifactRelationsFeedResourceBuilder().buildArtifactRelationsFeedResource(artifact, feedResourceCommand);

		return new Response(artifactRelationsFeedResource.getRepresentation(request.getOutputMediaType()));
	}

	/**
	 * The caller's CommentFeedResourceCommand is passed through unchanged to the comments builder.
	 */
	public Response buildArtifactCommentsFeedResponse(RestContext request, CommentFeedResourceCommand feedResourceCommand) {
		ArtifactCommentsFeedResource artifactCommentsFeedResource = getArtifactCommentsFeedResourceBuilder().buildArtifactCommentsFeedResource(feedResourceCommand);

		return new Response(artifactCommentsFeedResource.getRepresentation(request.getOutputMediaType()));
	}
}

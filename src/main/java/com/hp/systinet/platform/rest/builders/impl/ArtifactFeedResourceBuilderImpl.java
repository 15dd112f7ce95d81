/*
 * Assembles an Atom feed of artifacts. It first builds the feed-level metadata from the command's
 * FeedMetadataCommand, then turns each artifact into an entry with the injected entry builder.
 * Every entry is built with the same EntryResourceCommand, so href building, inlining and xml:base
 * settings apply uniformly across the feed. Both builders are injected by setters and must be set
 * before use.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ArtifactEntryResourceBuilder;
import com.hp.systinet.platform.rest.builders.ArtifactFeedMetadataBuilder;
import com.hp.systinet.platform.rest.builders.ArtifactFeedResourceBuilder;
import com.hp.systinet.platform.rest.builders.EntryResourceCommand;
import com.hp.systinet.platform.rest.builders.FeedResourceCommand;
import com.hp.systinet.platform.rest.resources.ArtifactFeedResource;
import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.List;

import org.hp.symphony.rest.resource.meta.CollectionMetadata;

/**
 * Artifact feed resource builder.
 * 
 */
public class ArtifactFeedResourceBuilderImpl implements ArtifactFeedResourceBuilder {

	private ArtifactFeedMetadataBuilder feedMetadataBuilder;
	private ArtifactEntryResourceBuilder entryResourceBuilder;
	
	public void setFeedMetadataBuilder(ArtifactFeedMetadataBuilder feedMetadataBuilder) {
		this.feedMetadataBuilder = feedMetadataBuilder;
	}
	public ArtifactFeedMetadataBuilder getFeedMetadataBuilder() {
		return feedMetadataBuilder;
	}
	public void setEntryResourceBuilder(ArtifactEntryResourceBuilder entryResourceBuilder) {
		this.entryResourceBuilder = entryResourceBuilder;
	}
	public ArtifactEntryResourceBuilder getEntryResourceBuilder() {
		return entryResourceBuilder;
	}

	public ArtifactFeedResource buildArtifactFeedResource(List<ArtifactBase> artifacts, FeedResourceCommand buildCmd) {
		ArtifactFeedResource retVal = new ArtifactFeedResource();
		// Metadata is set before entries are added, so an empty artifact list produces a feed with
		// metadata and no entries.
		CollectionMetadata feedMetadata = getFeedMetadataBuilder().buildFeedMetadata(buildCmd.getFeedMetadataCommand());
		retVal.setMeta(feedMetadata);
		addArtifacts(artifacts, retVal, buildCmd.getEntryResourceCommand());
		return retVal;
	}
	
	private void addArtifacts(List<ArtifactBase> artifacts, ArtifactFeedResource feed, EntryResourceCommand command)
	{
		// Entries are added in the list's iteration order; a null list throws NullPointerException
		// here.
		for (ArtifactBase artifact : artifacts) { 
			feed.addEntry(getEntryResourceBuilder().buildArtifactEntryResource(artifact, command));
		}
	}

}

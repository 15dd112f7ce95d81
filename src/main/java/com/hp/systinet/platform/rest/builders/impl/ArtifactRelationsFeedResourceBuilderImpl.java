/*
 * Assembles an Atom feed listing every relation of one artifact. Feed metadata comes from the
 * injected relations feed metadata builder. Each relation returned by the artifact then becomes an
 * entry through the relations entry builder, all built with one shared EntryResourceCommand. Both
 * builders are injected by setters and must be set before a feed is built.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ArtifactRelationsEntryResourceBuilder;
import com.hp.systinet.platform.rest.builders.ArtifactRelationsFeedMetadataBuilder;
import com.hp.systinet.platform.rest.builders.ArtifactRelationsFeedResourceBuilder;
import com.hp.systinet.platform.rest.builders.EntryResourceCommand;
import com.hp.systinet.platform.rest.builders.FeedResourceCommand;
import com.hp.systinet.platform.rest.resources.ArtifactRelationsFeedResource;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;

import java.util.List;

import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.model.DocumentResource;

/**
 * Artifact relations feed resource builder.
 *
 */
public class ArtifactRelationsFeedResourceBuilderImpl implements
		ArtifactRelationsFeedResourceBuilder {

	private ArtifactRelationsFeedMetadataBuilder feedMetadataBuilder;
	private ArtifactRelationsEntryResourceBuilder entryResourceBuilder;
	
	public ArtifactRelationsFeedMetadataBuilder getFeedMetadataBuilder() {
		return feedMetadataBuilder;
	}

	public void setFeedMetadataBuilder(
			ArtifactRelationsFeedMetadataBuilder feedMetadataBuilder) {
		this.feedMetadataBuilder = feedMetadataBuilder;
	}

	public ArtifactRelationsEntryResourceBuilder getEntryResourceBuilder() {
		return entryResourceBuilder;
	}

	public void setEntryResourceBuilder(
			ArtifactRelationsEntryResourceBuilder entryResourceBuilder) {
		this.entryResourceBuilder = entryResourceBuilder;
	}

	public ArtifactRelationsFeedResource buildArtifactRelationsFeedResource(
			ArtifactBase artifact, FeedResourceCommand buildCmd) {
		ArtifactRelationsFeedResource retVal = new ArtifactRelationsFeedResource();
		// Metadata is built and set before any entries, so an artifact with no relations still
		// yields a feed with metadata.
		CollectionMetadata feedMetadata = getFeedMetadataBuilder().buildFeedMetadata(buildCmd.getFeedMetadataCommand());
		retVal.setMeta(feedMetadata);
		addRelations(artifact, retVal, buildCmd.getEntryResourceCommand());
		return retVal;
	}

	private void addRelations(ArtifactBase artifact, ArtifactRelationsFeedResource feed, EntryResourceCommand command)
	{
		// Relations come from the artifact itself and are added in the list's order. Each relation
		// becomes one entry, so the feed has as many entries as the list has relations.
		List<Relation> relations=artifact.getRelations();
		for (Relation relation : relations)
		{
			DocumentResource entryResource = getEntryResourceBuilder().buildRelationEntryResource(relation, command);
			feed.addEntry(entryResource);
		}
	}

}

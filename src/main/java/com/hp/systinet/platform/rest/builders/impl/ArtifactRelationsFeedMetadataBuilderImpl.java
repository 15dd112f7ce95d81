/*
 * Copies feed-level values from a FeedMetadataCommand into a new CollectionMetadata for a feed of
 * relations, with the same steps as the artifact feed metadata builder. Id, title and updated date
 * are copied unconditionally. Start index, max results, owner, links and xml:base are copied only
 * when non-null.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ArtifactRelationsFeedMetadataBuilder;
import com.hp.systinet.platform.rest.builders.FeedMetadataCommand;

import java.util.List;

import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.model.LinkBean;

/**
 * Basic implementation of ArtifactRelationsFeedMetadataBuilder.
 * 
 */
public class ArtifactRelationsFeedMetadataBuilderImpl implements
		ArtifactRelationsFeedMetadataBuilder {


	public CollectionMetadata buildFeedMetadata(
			FeedMetadataCommand feedMetadataCommand) {
		CollectionMetadata collectionMetadata = new CollectionMetadata();
		collectionMetadata.setId(feedMetadataCommand.getFeedId());
		collectionMetadata.setTitle(feedMetadataCommand.getFeedTitle());
		if (feedMetadataCommand.getStartIndex()!=null) collectionMetadata.setStartIndex(feedMetadataCommand.getStartIndex());
		if (feedMetadataCommand.getMaxResults()!=null) collectionMetadata.setMaxResults(feedMetadataCommand.getMaxResults());
		String feedAuthor = feedMetadataCommand.getFeedAuthor();
		if (feedAuthor!=null) collectionMetadata.setOwner(feedAuthor);
		List<LinkBean> feedLinks = feedMetadataCommand.getFeedLinks();
		// Links are copied to an array sized to the list, so an empty list still sets an empty
		// link array.
		if (feedLinks!=null) collectionMetadata.setLinks(feedLinks.toArray(new LinkBean[feedLinks.size()]));
		String xmlBase = feedMetadataCommand.getXmlBase();
		if (xmlBase!=null) collectionMetadata.setXmlBase(xmlBase);
		
		collectionMetadata.setUpdatedOnDate(feedMetadataCommand.getUpdated());
		return collectionMetadata;
	}

}

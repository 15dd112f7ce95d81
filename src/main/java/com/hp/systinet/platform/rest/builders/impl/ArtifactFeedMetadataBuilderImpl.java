/*
 * Copies feed-level values from a FeedMetadataCommand into a new CollectionMetadata for an
 * artifact feed. Id, title and updated date are always copied. Start index, max results, author,
 * links and xml:base are set only when non-null, so absent paging or links leave the metadata's
 * own defaults untouched.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ArtifactFeedMetadataBuilder;
import com.hp.systinet.platform.rest.builders.FeedMetadataCommand;

import java.util.List;

import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.model.LinkBean;

/**
 *  Default implementation of ArtifactFeedMetadataBuilder.
 * 
 */
public class ArtifactFeedMetadataBuilderImpl implements ArtifactFeedMetadataBuilder {

	

	public CollectionMetadata buildFeedMetadata(FeedMetadataCommand feedMetadataCommand) {
		CollectionMetadata collectionMetadata = new CollectionMetadata();
		collectionMetadata.setId(feedMetadataCommand.getFeedId());
		collectionMetadata.setTitle(feedMetadataCommand.getFeedTitle());
		if (feedMetadataCommand.getStartIndex()!=null) collectionMetadata.setStartIndex(feedMetadataCommand.getStartIndex());
		if (feedMetadataCommand.getMaxResults()!=null) collectionMetadata.setMaxResults(feedMetadataCommand.getMaxResults());
		String feedAuthor = feedMetadataCommand.getFeedAuthor();
		if (feedAuthor!=null) collectionMetadata.setOwner(feedAuthor);
		List<LinkBean> feedLinks = feedMetadataCommand.getFeedLinks();
		// The link list is copied into a fresh array sized to the list, so an empty list yields an
		// empty array rather than being skipped.
		if (feedLinks!=null) collectionMetadata.setLinks(feedLinks.toArray(new LinkBean[feedLinks.size()]));
		String xmlBase = feedMetadataCommand.getXmlBase();
		if (xmlBase!=null) collectionMetadata.setXmlBase(xmlBase);
		
		collectionMetadata.setUpdatedOnDate(feedMetadataCommand.getUpdated());
		return collectionMetadata;
	}


}

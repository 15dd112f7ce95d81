/*
 * Copies the fields of a feed metadata command onto a new CollectionMetadata. Id, title and
 * updated date are always set, even when null. Start index, max results, author, links and
 * xml:base are set only when present, so absent values leave the defaults of CollectionMetadata
 * untouched.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ArtifactCommentsFeedMetadataBuilder;
import com.hp.systinet.platform.rest.builders.CommentFeedMetadataCommand;

import java.util.List;

import org.hp.symphony.rest.resource.meta.CollectionMetadata;
import org.hp.symphony.rest.resource.meta.model.LinkBean;

public class ArtifactCommentsFeedMetadataBuilderImpl implements
		ArtifactCommentsFeedMetadataBuilder {

	public CollectionMetadata buildFeedMetadata(
			CommentFeedMetadataCommand feedMetadataCommand) {
		CollectionMetadata collectionMetadata = new CollectionMetadata();

		collectionMetadata.setId(feedMetadataCommand.getFeedId());

		String feedTitle = feedMetadataCommand.getFeedTitle();
		collectionMetadata.setTitle(feedTitle);

		Integer startIndex = feedMetadataCommand.getStartIndex();
		if (startIndex != null) {
			collectionMetadata.setStartIndex(startIndex);
		}
		Integer maxResults = feedMetadataCommand.getMaxResults();
		if (maxResults != null) {
			collectionMetadata.setMaxResults(maxResults);
		}

		String feedAuthor = feedMetadataCommand.getFeedAuthor();
		if (feedAuthor != null) {
			collectionMetadata.setOwner(feedAuthor);
		}

		List<LinkBean> feedLinks = feedMetadataCommand.getFeedLinks();
		if (feedLinks != null) {
			// The link list is copied into an array of its exact size, so an empty list gives an
			// empty array.
			collectionMetadata.setLinks(feedLinks.toArray(new LinkBean[feedLinks.size()]));
		}


		String xmlBase = feedMetadataCommand.getXmlBase();
		if (xmlBase != null) {
			collectionMetadata.setXmlBase(xmlBase);
		}

		// atom:updated
		collectionMetadata.setUpdatedOnDate(feedMetadataCommand.getUpdated());

		return collectionMetadata;
	}

}

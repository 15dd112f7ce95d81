package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.List;

import org.hp.symphony.rest.server.Response;
import org.hp.symphony.rest.server.RestContext;

/**
 * Response builder returns a Response instance containing an Entry or Feed Resource instance 
 * representing an artifact in atom+xml representation.
 * 
 * <p>{@link #buildArtifactEntryResponse(org.hp.symphony.rest.server.RestContext, com.hp.systinet.repository.sdm.ArtifactBase, EntryResourceCommand)} 
 * creates a single atom entry response and {@link #buildArtifactFeedResponse(org.hp.symphony.rest.server.RestContext, java.util.List, HrefBuilder, FeedMetadataCommand, boolean, boolean)} 
 * creates an atom+xml feed representing a collection of artifacts.
 */
public interface ResponseBuilder {

    /**
     * Creates a ResourceResponse instance containing a ArtifactEntryResource instance.
     *
     * @param context - rest context associated with current request.
     * @param artifact artifact instance
     * @param command parameters that configure created response and entry contained.
     * @return instance of ResourceResponse wrapping an ArtifactEntryResource instance.
     * @see com.hp.systinet.repository.sdm.ArtifactBase
     */
    Response buildArtifactEntryResponse(RestContext context, ArtifactBase artifact, EntryResourceCommand command);

    /**
     * Creates a ResourceResponse instance containing a ArtifactFeedResource instance. 
     *
     * @param context rest context associated with current request.
     * @param data    list of artifacts to present as single feed
     * @param hrefBuilder builder of entry hrefs
     * @param metadataCommand parameters for feed metadata
     * @param includeContent whether atom entry contain atom:content sections
     * @param needsMeta whether meta section with artifact metadata are generated in the feed.
     * @return instance of ResourceResponse wrapping an ArtifactFeedResource instance.
     */
    Response buildArtifactFeedResponse(RestContext context, List<ArtifactBase> data, HrefBuilder hrefBuilder, FeedMetadataCommand metadataCommand, boolean includeContent, boolean needsMeta);

    /**
     * Builds atom feed for relations of a given artifact.
     * @param context rest context associated with current request.
     * @param artifact selected artifact for which a relation feed is generated.
     * @param entryHrefBuilder builder of entry hrefs
     * @param feedMetadataCommand parameters for feed metadata
     * @param includeContent whether atom entry contain atom:content sections
     * @param needsMeta whether meta section is generated in the feed
     * @return instance of ResourceResponse wrapping the relations feed
     */
    Response buildArtifactRelationsFeedResponse(RestContext context, ArtifactBase artifact, HrefBuilder entryHrefBuilder, FeedMetadataCommand feedMetadataCommand, boolean includeContent, boolean needsMeta);

    /**
     * Creates a ResourceResponse instance containing a ArtifactCommentsFeedResource instance.
     * @param context rest context associated with current request.
     * @param command parameters that configure created response.
     * @return instance of ResourceResponse wrapping an ArtifactCommentsFeedResource instance.
     */
    Response buildArtifactCommentsFeedResponse(RestContext context, CommentFeedResourceCommand command);
}

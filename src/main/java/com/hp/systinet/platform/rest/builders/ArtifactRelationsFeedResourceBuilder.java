/*
 * Contract for building a relations feed for one artifact. It takes the owning artifact itself
 * rather than a list of relations.
 */
package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.platform.rest.resources.ArtifactRelationsFeedResource;
import com.hp.systinet.repository.sdm.ArtifactBase;

public interface ArtifactRelationsFeedResourceBuilder {
    ArtifactRelationsFeedResource buildArtifactRelationsFeedResource(ArtifactBase artifact, FeedResourceCommand command);

}

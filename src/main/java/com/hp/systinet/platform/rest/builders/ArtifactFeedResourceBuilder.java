package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.platform.rest.resources.ArtifactFeedResource;
import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.List;

/**
 * Builder returning a resource (bean graph) instance from a collection of artifacts.
 */
public interface ArtifactFeedResourceBuilder {

    /**
     * Bean build mechanism that builds ArtifactFeedResource instance prepared for serialization to atom+xml
     * representation.
     * 
     * @param artifacts - list of artifacts to be represented in a single atom+xml feed.
     * @param command parameters for the builder.
     * @return a ArtifactFeedResource instance
     */
    ArtifactFeedResource buildArtifactFeedResource(List<ArtifactBase> artifacts, FeedResourceCommand command);
}

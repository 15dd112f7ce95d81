package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.platform.rest.resources.ArtifactEntryResource;
import com.hp.systinet.repository.sdm.ArtifactBase;

/**
 * Builder returning a resource (bean graph) instance for atom entry documents.
 */
public interface ArtifactEntryResourceBuilder {

    /**
     * Bean build mechanism that builds ArtifactEntryResource instance prepared for serialization to atom+xml
     * representation.
     * 
     * @param artifact a single artifact to be represented in a single atom+xml entry.
     * @param command parameters for resource builder
     * @return a ArtifactEntryResource instance 
     */
    ArtifactEntryResource buildArtifactEntryResource(ArtifactBase artifact, EntryResourceCommand command);

}

/*
 * Contract for producing the DocumentMetadata of one artifact entry, configured by an
 * EntryMetadataCommand.
 */
package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.repository.sdm.ArtifactBase;

import org.hp.symphony.rest.resource.meta.DocumentMetadata;

public interface ArtifactEntryMetadataBuilder {

    DocumentMetadata buildArtifactMetadata(ArtifactBase artifact, EntryMetadataCommand command);

}

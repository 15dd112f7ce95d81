/*
 * Contract for producing the DocumentMetadata of one Relation entry. It reuses the artifact
 * EntryMetadataCommand rather than a command type specific to relations.
 */
package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.repository.sdm.properties.Relation;

import org.hp.symphony.rest.resource.meta.DocumentMetadata;

public interface ArtifactRelationsEntryMetadataBuilder {
    DocumentMetadata buildRelationMetadata(Relation relation, EntryMetadataCommand command);

}

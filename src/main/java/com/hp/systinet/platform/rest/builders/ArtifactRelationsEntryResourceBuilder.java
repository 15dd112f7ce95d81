/*
 * Contract for building an ArtifactRelationEntryResource from one Relation, sharing
 * EntryResourceCommand with the artifact entry builders.
 */
package com.hp.systinet.platform.rest.builders;

import com.hp.systinet.platform.rest.resources.ArtifactRelationEntryResource;
import com.hp.systinet.repository.sdm.properties.Relation;

public interface ArtifactRelationsEntryResourceBuilder {
    ArtifactRelationEntryResource buildRelationEntryResource(Relation relation, EntryResourceCommand command);

}

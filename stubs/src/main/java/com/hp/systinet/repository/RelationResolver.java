// Stand-in for the repository server's API: resolves the relations loaded on an artifact.
package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

public interface RelationResolver {

    /** Loads both ends of each relation, sets the flags and drops the invalid ones. */
    void resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector endSelector);
}

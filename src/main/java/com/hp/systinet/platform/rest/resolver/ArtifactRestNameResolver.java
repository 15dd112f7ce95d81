package com.hp.systinet.platform.rest.resolver;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Maps between artifacts' REST names and their UUIDs.
 */
public interface ArtifactRestNameResolver {

    String getArtifactRestName(ArtifactBase artifact);

    /**
     * Returns the REST name as a String, while getArtifactUuid goes the other way and returns a
     * Uuid.
     */
    String getRelationArtifactRestName(Relation relation, boolean source);

    /**
     * @return the UUID of the artifact of that type with that REST name, or null when there is none
     */
    Uuid getArtifactUuid(String sdmName, String restName);
}

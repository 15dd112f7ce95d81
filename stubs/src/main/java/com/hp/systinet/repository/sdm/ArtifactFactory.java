// Stand-in for the repository server's API: makes empty artifact instances of a type.
package com.hp.systinet.repository.sdm;

public interface ArtifactFactory {

    /** A new, unsaved artifact of that type with no property initialised; null for an unknown type. */
    ArtifactBase newArtifact(String sdmName);
}

// Stand-in for the repository server's API: the registry of artifact types.
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;

import java.util.List;

public interface ArtifactRegistry {

    /** Null for an unknown type. */
    ArtifactDescriptor getArtifactDescriptor(String sdmName);

    List<ArtifactDescriptor> enumerateArtifactDescriptors();
}

// Stand-in for the repository server's location API: a location entry holding an artifact with content.
package com.hp.systinet.repository.location;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactData;

public interface LocationArtifactEntry extends LocationEntry {
    ArtifactBase getArtifact();

    ArtifactData getArtifactData();
}

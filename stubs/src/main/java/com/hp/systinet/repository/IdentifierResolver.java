// Stand-in for the repository server's API: resolves old-style REST paths to artifact ids.
package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.properties.Uuid;

public interface IdentifierResolver {

    /** Null when unknown. */
    Uuid getArtifactUuid(String path);
}

// Stand-in for the platform persistence module: ETags of artifacts and collections.
package com.hp.systinet.platform.persistence.dao.basic;

import com.hp.systinet.repository.sdm.properties.Uuid;

public interface ETagDao {

    /** Null when the artifact does not exist. */
    String getArtifactETag(Uuid uuid);

    String updateArtifactETag(Uuid uuid);

    String getCollectionETag(String sdmName);

    String updateCollectionETag(String sdmName);
}

// Stand-in for the repository server's API: an ordering of search results.
package com.hp.systinet.repository.criteria.ordering;

import java.util.ArrayList;
import java.util.List;

public class ArtifactOrderer {

    public enum OrderDirection { ASCENDING, DESCENDING }

    private final List<ByPropertyArtifactOrderer> keys = new ArrayList<>();

    /** A new orderer: this one, then the other for ties. Neither is changed. */
    public ArtifactOrderer union(ArtifactOrderer other) {
        ArtifactOrderer result = new ArtifactOrderer();
        result.keys.addAll(getKeys());
        result.keys.addAll(other.getKeys());
        return result;
    }

    /** The sort keys, most significant first. */
    public List<ByPropertyArtifactOrderer> getKeys() {
        return keys;
    }
}

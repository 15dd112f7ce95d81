// Stand-in for the publishing module: zips location artifacts and collections.
package com.hp.systinet.publishing;

import com.hp.systinet.repository.location.LocationArtifactEntry;
import com.hp.systinet.repository.location.LocationCollectionEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public interface Retriever {
    enum MetaInfoType { DESC, ACL }

    /** compat: entries named by their full location path; traverse: adds documents the artifact relates to. */
    InputStream fromArtifact(LocationArtifactEntry entry, Set<MetaInfoType> meta, boolean compat, boolean traverse) throws IOException;

    InputStream fromCollection(LocationCollectionEntry entry, Set<MetaInfoType> meta, boolean compat) throws IOException;
}

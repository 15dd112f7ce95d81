// Stand-in for the repository server's location API: the location tree over artifacts with a location.
package com.hp.systinet.repository.location;

import java.util.Comparator;
import java.util.List;

public interface LocationService {
    /** Null when nothing is at that path. */
    LocationEntry getLocationEntry(LocationPath path);

    /** Throws OutOfSyncException when the collection no longer exists. */
    List<LocationEntry> listCollectionEntries(LocationCollectionEntry collection, Comparator<LocationEntry> order);

    LocationCollectionEntry getCollection(LocationPath path);

    void deleteCollection(LocationPath path);

    /** The entry occupying the path (or an artifact at one of its ancestors), null when the path is free. */
    LocationEntry locationTakenBy(LocationPath path);
}

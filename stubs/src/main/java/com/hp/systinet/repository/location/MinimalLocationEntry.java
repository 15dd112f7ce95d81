// Stand-in for the repository server's location API: the kind of a location entry.
package com.hp.systinet.repository.location;

public interface MinimalLocationEntry {
    enum EntryType { ARTIFACT, COLLECTION }

    EntryType getEntryType();
}

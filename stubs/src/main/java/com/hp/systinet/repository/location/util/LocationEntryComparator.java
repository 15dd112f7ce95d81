// Stand-in for the repository server's location API: orderings of location entries.
package com.hp.systinet.repository.location.util;

import com.hp.systinet.repository.location.LocationEntry;
import com.hp.systinet.repository.location.MinimalLocationEntry.EntryType;

import java.util.Comparator;

public final class LocationEntryComparator {
    public static final Comparator<LocationEntry> BY_NAME = Comparator.comparing(LocationEntry::getName);

    /** Collections first, then artifacts, each by name. */
    public static final Comparator<LocationEntry> BY_TYPE_BY_NAME =
            Comparator.comparing((LocationEntry e) -> e.getEntryType() != EntryType.COLLECTION).thenComparing(BY_NAME);

    private LocationEntryComparator() {
    }
}

// Stand-in for the repository server's location API: a collection (path prefix) of the location tree.
package com.hp.systinet.repository.location;

public interface LocationCollectionEntry extends LocationEntry {
}

// Stand-in for the product's saved-search module: looks saved searches up.
package com.hp.systinet.sc.search;

public interface SavedSearchService {

    /** The saved search with that UUID in that view, or null. */
    SavedSearchDefinition getSearch(String uuid, String viewId);
}

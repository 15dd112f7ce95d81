// Stand-in for the product's saved-search module: saved searches loaded from the <savedSearch> elements of /seed.xml.
package com.hp.systinet.sc.search.memory;

import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.sc.search.SavedSearchDefinition;
import com.hp.systinet.sc.search.SavedSearchService;
import com.hp.systinet.sc.util.SeedElements;

import java.util.List;

import org.w3c.dom.Element;

public class SavedSearchServiceMemory implements SavedSearchService {

    private final List<Element> searches = SeedElements.read("savedSearch");
    private RepositoryService repositoryService;

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public SavedSearchDefinition getSearch(String uuid, String viewId) {
        for (Element e : searches) {
            if (e.getAttribute("uuid").equalsIgnoreCase(uuid) && e.getAttribute("viewId").equals(viewId)) {
                return new SavedSearchDefinition(new ArtifactSearchDataSource(repositoryService,
                        e.getAttribute("sdm"), e.getAttribute("property"), e.getAttribute("value")));
            }
        }
        return null;
    }
}

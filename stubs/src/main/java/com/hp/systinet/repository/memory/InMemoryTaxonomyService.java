// Stand-in for the repository server's implementation: taxonomies read from the content of taxonomyArtifact artifacts.
package com.hp.systinet.repository.memory;

import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.TaxonomyService;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.structures.ArtifactData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The taxonomy document (content of a taxonomyArtifact): &lt;taxonomy key uri name> holding nested
 * &lt;category value name> elements; a nested category's parent is the enclosing one.
 */
public class InMemoryTaxonomyService implements TaxonomyService {

    private RepositoryService repositoryService;

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public Uuid getTaxonomyArtifactUuid(String taxonomyKey) {
        for (Map.Entry<Uuid, Element> taxonomy : taxonomies().entrySet()) {
            Element root = taxonomy.getValue();
            if (taxonomyKey.equals(root.getAttribute("key")) || taxonomyKey.equals(root.getAttribute("uri"))) {
                return taxonomy.getKey();
            }
        }
        return null;
    }

    public List<Category> getParentCategories(List<Category> categories) {
        Map<Uuid, Element> taxonomies = taxonomies();
        List<Category> parents = new ArrayList<Category>();
        for (Category category : categories) {
            Category parent = null;
            for (Element root : taxonomies.values()) {
                if (root.getAttribute("uri").equals(category.getTaxonomyURI())) {
                    Element found = find(root, category.getVal());
                    if (found != null && found.getParentNode() != root) {
                        Element p = (Element) found.getParentNode();
                        parent = new Category(category.getTaxonomyURI(), p.getAttribute("value"), p.getAttribute("name"));
                    }
                }
            }
            parents.add(parent);
        }
        return parents;
    }

    private Element find(Element parent, String value) {
        for (Element category : Xml.children(parent, "category")) {
            Element found = category.getAttribute("value").equals(value) ? category : find(category, value);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The taxonomy documents of the current, non-deleted taxonomy artifacts, by artifact UUID. */
    private Map<Uuid, Element> taxonomies() {
        Map<Uuid, Element> result = new LinkedHashMap<Uuid, Element>();
        for (ArtifactBase artifact : repositoryService.findArtifacts(new FindCommand("taxonomyArtifact"))) {
            ArtifactData data = artifact.is_deleted() ? null : repositoryService.getArtifactData(artifact.get_uuid());
            if (data != null) {
                try {
                    result.put(artifact.get_uuid(), Xml.parse(data.getInputStream()).getDocumentElement());
                } catch (IllegalStateException e) {
                    // content that is not a taxonomy document is skipped
                }
            }
        }
        return result;
    }
}

// Stand-in for the repository server's API: a group of categories inside a category bag.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.Objects;
import java.util.Set;

public class CategoryGroup implements SinglePropertyValue {

    private final String taxonomyURI;
    private final Set<Category> categories;

    public CategoryGroup(String taxonomyURI, Set<Category> categories) {
        this.taxonomyURI = taxonomyURI;
        this.categories = categories;
    }

    public String getTaxonomyURI() {
        return taxonomyURI;
    }

    public Set<Category> getCategories() {
        return categories;
    }

    public String getStringValue() {
        return taxonomyURI;
    }

    public void setStringValue(String value) {
        throw new UnsupportedOperationException();
    }

    public boolean equals(Object o) {
        return o instanceof CategoryGroup && Objects.equals(taxonomyURI, ((CategoryGroup) o).taxonomyURI)
                && Objects.equals(categories, ((CategoryGroup) o).categories);
    }

    public int hashCode() {
        return Objects.hash(taxonomyURI, categories);
    }
}

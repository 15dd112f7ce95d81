// Stand-in for the repository server's API: the value of the categoryBag property.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.Objects;
import java.util.Set;

public class CategoryBag implements SinglePropertyValue {

    private final Set<Category> categories;
    private final Set<CategoryGroup> categoryGroups;

    public CategoryBag(Set<Category> categories, Set<CategoryGroup> categoryGroups) {
        this.categories = categories;
        this.categoryGroups = categoryGroups;
    }

    public Set<Category> getCategories() {
        return categories;
    }

    public Set<CategoryGroup> getCategoryGroups() {
        return categoryGroups;
    }

    public String getStringValue() {
        return null;
    }

    public void setStringValue(String value) {
        throw new UnsupportedOperationException();
    }

    public boolean equals(Object o) {
        return o instanceof CategoryBag && Objects.equals(categories, ((CategoryBag) o).categories)
                && Objects.equals(categoryGroups, ((CategoryBag) o).categoryGroups);
    }

    public int hashCode() {
        return Objects.hash(categories, categoryGroups);
    }
}

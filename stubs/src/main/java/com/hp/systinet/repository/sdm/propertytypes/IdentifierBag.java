// Stand-in for the repository server's API: the value of the identifierBag property.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.Objects;
import java.util.Set;

public class IdentifierBag implements SinglePropertyValue {

    private final Set<Category> categories;

    public IdentifierBag(Set<Category> categories) {
        this.categories = categories;
    }

    public Set<Category> getCategories() {
        return categories;
    }

    public String getStringValue() {
        return null;
    }

    public void setStringValue(String value) {
        throw new UnsupportedOperationException();
    }

    public boolean equals(Object o) {
        return o instanceof IdentifierBag && Objects.equals(categories, ((IdentifierBag) o).categories);
    }

    public int hashCode() {
        return Objects.hashCode(categories);
    }
}

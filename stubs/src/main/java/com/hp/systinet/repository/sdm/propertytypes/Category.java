// Stand-in for the repository server's API: a category value (taxonomy URI, value, name).
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.Objects;

public class Category implements SinglePropertyValue {

    private final String taxonomyURI;
    private String val;
    private final String name;

    public Category(String taxonomyURI, String val, String name) {
        this.taxonomyURI = taxonomyURI;
        this.val = val;
        this.name = name;
    }

    public String getTaxonomyURI() {
        return taxonomyURI;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    public String getStringValue() {
        return val;
    }

    public void setStringValue(String value) {
        this.val = value;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Category)) {
            return false;
        }
        Category c = (Category) o;
        return Objects.equals(taxonomyURI, c.taxonomyURI) && Objects.equals(val, c.val) && Objects.equals(name, c.name);
    }

    public int hashCode() {
        return Objects.hash(taxonomyURI, val, name);
    }
}

// Stand-in for the REST framework's Atom category bean (atom:category with extension attributes).
package org.hp.symphony.rest.resource.meta.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class CategoryBean {

    private String scheme;
    private String term;
    private String label;
    private final Map<String, String> extAttributes = new LinkedHashMap<String, String>();

    public CategoryBean() {
    }

    public CategoryBean(String scheme, String term, String label) {
        this.scheme = scheme;
        this.term = term;
        this.label = label;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void addExtAttribute(String name, String value) {
        extAttributes.put(name, value);
    }

    public Map<String, String> getExtAttributes() {
        return extAttributes;
    }
}

// Stand-in for the REST framework's AtomPub out-of-line categories reference (<app:categories href=.../>).
package org.hp.symphony.rest.resource.meta.model;

public class Categories {

    private String href;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}

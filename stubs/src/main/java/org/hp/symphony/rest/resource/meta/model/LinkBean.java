// Stand-in for the REST framework's Atom link bean (atom:link); value equality, so it can be kept in sets.
package org.hp.symphony.rest.resource.meta.model;

import java.util.Objects;

public class LinkBean {

    private String rel;
    private String type;
    private String href;
    private String title;

    public LinkBean() {
    }

    public LinkBean(String rel, String type, String href) {
        this.rel = rel;
        this.type = type;
        this.href = href;
    }

    /** The flag's meaning is not known from the callers (always true); the link is the same either way. */
    public LinkBean(String rel, String type, String href, boolean flag) {
        this(rel, type, href);
    }

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LinkBean)) {
            return false;
        }
        LinkBean l = (LinkBean) o;
        return Objects.equals(rel, l.rel) && Objects.equals(type, l.type) && Objects.equals(href, l.href)
                && Objects.equals(title, l.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rel, type, href, title);
    }
}

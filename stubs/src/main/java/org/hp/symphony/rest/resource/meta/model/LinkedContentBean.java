// Stand-in for the REST framework's out-of-line Atom content bean (<content src=... type=.../>).
package org.hp.symphony.rest.resource.meta.model;

public class LinkedContentBean {

    private String src;
    private String type;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

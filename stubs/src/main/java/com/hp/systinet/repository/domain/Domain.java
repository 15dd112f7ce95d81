// Stand-in for the repository server's API: a repository domain.
package com.hp.systinet.repository.domain;

public class Domain {

    private final String domainId;
    private final String parentId;

    public Domain(String domainId, String parentId) {
        this.domainId = domainId;
        this.parentId = parentId;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getParentId() {
        return parentId;
    }
}

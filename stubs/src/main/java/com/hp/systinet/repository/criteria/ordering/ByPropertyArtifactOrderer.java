// Stand-in for the repository server's API: orders by one property.
package com.hp.systinet.repository.criteria.ordering;

import java.util.Collections;
import java.util.List;

public class ByPropertyArtifactOrderer extends ArtifactOrderer {

    private final String propertyName;
    private final OrderDirection direction;

    public ByPropertyArtifactOrderer(String propertyName, OrderDirection direction) {
        this.propertyName = propertyName;
        this.direction = direction;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public OrderDirection getDirection() {
        return direction;
    }

    public List<ByPropertyArtifactOrderer> getKeys() {
        return Collections.singletonList(this);
    }
}

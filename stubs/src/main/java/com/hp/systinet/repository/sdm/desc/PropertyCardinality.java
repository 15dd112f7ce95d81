// Stand-in for the repository server's API: the cardinality of a property.
package com.hp.systinet.repository.sdm.desc;

public enum PropertyCardinality {
    SINGLE, MULTIPLE;

    public boolean isMultiple() {
        return this == MULTIPLE;
    }
}

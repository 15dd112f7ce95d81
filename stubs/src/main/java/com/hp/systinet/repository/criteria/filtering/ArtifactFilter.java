// Stand-in for the repository server's API: a search condition on artifacts.
package com.hp.systinet.repository.criteria.filtering;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ArtifactFilter {

    private final boolean and;
    private final List<ArtifactFilter> children;
    private boolean existQuantifier;

    /** A combination of filters, all (and=true) or any of which must hold. */
    protected ArtifactFilter(boolean and, List<ArtifactFilter> children) {
        this.and = and;
        this.children = children;
    }

    public ArtifactFilter combineAnd(ArtifactFilter other) {
        return new ArtifactFilter(true, Arrays.asList(this, other));
    }

    public ArtifactFilter combineOr(ArtifactFilter other) {
        return new ArtifactFilter(false, Arrays.asList(this, other));
    }

    /** Some element of the multi-valued values must satisfy the whole filter. */
    public void setExistQuantifier(boolean existQuantifier) {
        this.existQuantifier = existQuantifier;
    }

    public boolean isExistQuantifier() {
        return existQuantifier;
    }

    public boolean isAnd() {
        return and;
    }

    public List<ArtifactFilter> getChildren() {
        return children == null ? Collections.emptyList() : children;
    }
}

// Stand-in for the repository server's API: the kind of a property type.
package com.hp.systinet.repository.sdm.desc;

public enum PropertyKind {
    PRIMITIVE_WRAPPER(false), CATEGORY(true), COMPOUND(true), RELATIONSHIP(false);

    private final boolean composed;

    PropertyKind(boolean composed) {
        this.composed = composed;
    }

    /** True for kinds whose values have sub-properties. */
    public boolean isComposed() {
        return composed;
    }
}

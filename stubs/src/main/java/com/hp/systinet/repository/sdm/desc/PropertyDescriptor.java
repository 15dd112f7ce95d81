// Stand-in for the repository server's API: a property of an artifact type.
package com.hp.systinet.repository.sdm.desc;

public class PropertyDescriptor {

    private final String sdmName;
    private final PropertyTypeDescriptor type;
    private final PropertyCardinality cardinality;
    private final boolean systemProperty;
    private final String taxonomyUri;
    private final String incomingOf;

    /** incomingOf names the outgoing relationship property this one mirrors (null when it is not incoming). */
    public PropertyDescriptor(String sdmName, PropertyTypeDescriptor type, PropertyCardinality cardinality,
            boolean systemProperty, String taxonomyUri, String incomingOf) {
        this.sdmName = sdmName;
        this.type = type;
        this.cardinality = cardinality;
        this.systemProperty = systemProperty;
        this.taxonomyUri = taxonomyUri;
        this.incomingOf = incomingOf;
    }

    public String getSdmName() {
        return sdmName;
    }

    public PropertyCardinality getPropertyCardinality() {
        return cardinality;
    }

    public PropertyKind getPropertyKind() {
        return type.getPropertyKind();
    }

    public PropertyTypeDescriptor getPropertyTypeDescriptor() {
        return type;
    }

    public boolean isRelationship() {
        return getPropertyKind() == PropertyKind.RELATIONSHIP;
    }

    public boolean isIncomingRelationship() {
        return incomingOf != null;
    }

    public String getIncomingOf() {
        return incomingOf;
    }

    public boolean isSystemProperty() {
        return systemProperty;
    }

    public String getTaxonomyUri() {
        return taxonomyUri;
    }
}

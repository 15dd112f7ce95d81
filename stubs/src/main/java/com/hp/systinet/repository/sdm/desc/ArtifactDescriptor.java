// Stand-in for the repository server's API: an artifact type of the data model.
package com.hp.systinet.repository.sdm.desc;

import java.util.ArrayList;
import java.util.List;

public class ArtifactDescriptor {

    private final String sdmName;
    private final String modelId;
    private final boolean abstractType;
    private final ArtifactDescriptor extended;
    private final List<PropertyDescriptor> ownProperties = new ArrayList<>();
    private final List<String> ownGroups = new ArrayList<>();

    public ArtifactDescriptor(String sdmName, String modelId, boolean abstractType, ArtifactDescriptor extended) {
        this.sdmName = sdmName;
        this.modelId = modelId;
        this.abstractType = abstractType;
        this.extended = extended;
    }

    /** Adds a property declared on this type (or taken in with one of its groups). */
    public void addProperty(PropertyDescriptor property) {
        ownProperties.add(property);
    }

    public void addPropertyGroup(PropertyGroupDescriptor group) {
        ownGroups.add(group.getName());
        ownProperties.addAll(group.getProperties());
    }

    public String getSdmName() {
        return sdmName;
    }

    public String getModelId() {
        return modelId;
    }

    public boolean isAbstract() {
        return abstractType;
    }

    public ArtifactDescriptor getExtendedArtifactDescriptor() {
        return extended;
    }

    /** True when this type is the given one or extends it. */
    public boolean isSubtypeOf(String otherSdmName) {
        for (ArtifactDescriptor d = this; d != null; d = d.extended) {
            if (d.sdmName.equals(otherSdmName)) {
                return true;
            }
        }
        return false;
    }

    /** All properties, inherited ones first. */
    public List<PropertyDescriptor> enumerateProperties() {
        List<PropertyDescriptor> all = extended == null ? new ArrayList<>() : extended.enumerateProperties();
        all.addAll(ownProperties);
        return all;
    }

    public boolean isPropertyDefined(String name) {
        return getPropertyDescriptor(name) != null;
    }

    public PropertyDescriptor getPropertyDescriptor(String name) {
        for (ArtifactDescriptor d = this; d != null; d = d.extended) {
            for (PropertyDescriptor p : d.ownProperties) {
                if (p.getSdmName().equals(name)) {
                    return p;
                }
            }
        }
        return null;
    }

    public List<PropertyDescriptor> enumerateCategories() {
        List<PropertyDescriptor> result = new ArrayList<>();
        for (PropertyDescriptor p : enumerateProperties()) {
            if (p.getPropertyKind() == PropertyKind.CATEGORY) {
                result.add(p);
            }
        }
        return result;
    }

    public boolean includesPropertyGroup(String groupName) {
        return ownGroups.contains(groupName) || (extended != null && extended.includesPropertyGroup(groupName));
    }

    public String toString() {
        return sdmName;
    }
}

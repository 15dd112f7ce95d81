// Stand-in for the repository server's API: a property type of the data model.
package com.hp.systinet.repository.sdm.desc;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyTypeDescriptor {

    private final String name;
    private final PropertyKind kind;
    private final Class<?> simplePropertyClass;
    private final Map<String, SubPropertyDescriptor> subProperties = new LinkedHashMap<>();

    public PropertyTypeDescriptor(String name, PropertyKind kind, Class<?> simplePropertyClass) {
        this.name = name;
        this.kind = kind;
        this.simplePropertyClass = simplePropertyClass;
    }

    public String getName() {
        return name;
    }

    public PropertyKind getPropertyKind() {
        return kind;
    }

    /** The Java class of primitive-wrapper values; null for other kinds. */
    public Class<?> getSimplePropertyClass() {
        return simplePropertyClass;
    }

    /** The top-level sub-properties, by name. */
    public Map<String, SubPropertyDescriptor> getSubProperties() {
        return subProperties;
    }

    /** The sub-property at that path, or null if there is none. */
    public SubPropertyDescriptor getSubPropertyDescriptor(String[] path) {
        Map<String, SubPropertyDescriptor> level = subProperties;
        SubPropertyDescriptor found = null;
        for (String segment : path) {
            found = level.get(segment);
            if (found == null) {
                return null;
            }
            level = found.getChildren();
        }
        return found;
    }
}

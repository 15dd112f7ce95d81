// Stand-in for the repository server's API: a sub-property (field) of a composed property type.
package com.hp.systinet.repository.sdm.desc;

import java.util.LinkedHashMap;
import java.util.Map;

public class SubPropertyDescriptor {

    private final String name;
    private final Class<?> fieldClass;
    private final boolean multiple;
    private final SubPropertyDescriptor parent;
    private final Map<String, SubPropertyDescriptor> children = new LinkedHashMap<>();

    public SubPropertyDescriptor(String name, Class<?> fieldClass, boolean multiple, SubPropertyDescriptor parent) {
        this.name = name;
        this.fieldClass = fieldClass;
        this.multiple = multiple;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public Class<?> getFieldClass() {
        return fieldClass;
    }

    public SubPropertyDescriptor getParentSubPropertyDescriptor() {
        return parent;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public Map<String, SubPropertyDescriptor> getChildren() {
        return children;
    }
}

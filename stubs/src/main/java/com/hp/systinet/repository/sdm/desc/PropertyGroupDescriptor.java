// Stand-in for the repository server's API: a named group of properties (e.g. dataAttachmentProperties).
package com.hp.systinet.repository.sdm.desc;

import java.util.List;

public class PropertyGroupDescriptor {

    private final String name;
    private final List<PropertyDescriptor> properties;

    public PropertyGroupDescriptor(String name, List<PropertyDescriptor> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public List<PropertyDescriptor> getProperties() {
        return properties;
    }
}

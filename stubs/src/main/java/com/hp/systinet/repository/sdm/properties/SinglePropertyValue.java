// Stand-in for the repository server's API: a single (non-collection) property value.
package com.hp.systinet.repository.sdm.properties;

public interface SinglePropertyValue extends PropertyValue {

    String getStringValue();

    void setStringValue(String value);
}

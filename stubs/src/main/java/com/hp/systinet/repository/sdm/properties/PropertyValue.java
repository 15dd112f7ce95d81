// Stand-in for the repository server's API: a property value of an artifact.
package com.hp.systinet.repository.sdm.properties;

public interface PropertyValue {
}

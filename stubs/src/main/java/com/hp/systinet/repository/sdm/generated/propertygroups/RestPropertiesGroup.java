// Stand-in for the repository server's API: the REST view of an artifact's system properties.
package com.hp.systinet.repository.sdm.generated.propertygroups;

public interface RestPropertiesGroup {

    String get_restName();
}

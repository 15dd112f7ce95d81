// Stand-in for the repository server's API: the registry of property groups.
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.PropertyGroupDescriptor;

public interface PropertyGroupRegistry {

    PropertyGroupDescriptor getPropertyGroupDescriptor(String groupName);
}

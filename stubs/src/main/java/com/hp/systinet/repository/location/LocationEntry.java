// Stand-in for the repository server's location API: an entry (artifact or collection) of the location tree.
package com.hp.systinet.repository.location;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Date;

public interface LocationEntry extends MinimalLocationEntry {
    LocationPath getLocationPath();

    Uuid getId();

    String getName();

    String getOwner();

    Date getCreateDate();

    Date getLastModificationDate();
}

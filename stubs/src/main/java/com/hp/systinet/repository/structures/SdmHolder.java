// Stand-in for the repository server's API: serves the data model and logical hierarchy documents.
package com.hp.systinet.repository.structures;

import java.io.InputStream;

public interface SdmHolder {

    InputStream getSdmConfigStream();

    /** Null when there is no logical hierarchy. */
    InputStream getLogicalHierarchyStream();
}

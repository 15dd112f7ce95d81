// Stand-in for the repository server's API: the dataAttachmentProperties group of artifacts that carry content.
package com.hp.systinet.repository.sdm.generated.propertygroups;

public interface DataAttachmentPropertiesGroup {

    String getLocation();

    String getContentType();

    Long getDataLength();
}

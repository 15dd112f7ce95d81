// Stand-in for the repository server's implementation: artifacts of types with the dataAttachmentProperties group.
package com.hp.systinet.repository.memory;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;

public class DataAttachmentArtifact extends ArtifactBase implements DataAttachmentPropertiesGroup {

    public DataAttachmentArtifact(ArtifactDescriptor descriptor) {
        super(descriptor);
    }

    public String getLocation() {
        return getStringProperty("location");
    }

    public String getContentType() {
        return getStringProperty("contentType");
    }

    public Long getDataLength() {
        Object value = getSimpleValue("dataLength");
        return value == null ? null : ((Number) value).longValue();
    }
}

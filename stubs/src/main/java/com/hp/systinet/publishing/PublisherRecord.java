// Stand-in for the publishing module: the outcome prepared for one location.
package com.hp.systinet.publishing;

import com.hp.systinet.publishing.exceptions.PublishingException;
import com.hp.systinet.publishing.struct.ResourceStatus;
import com.hp.systinet.repository.sdm.properties.Uuid;

public class PublisherRecord {
    private final String location;
    private final ResourceStatus status;
    private final PublishingException reason;
    private final Uuid artifactId;
    private final byte[] content;

    /** artifactId: the artifact already at the location (null for NEW); content: the body to store. */
    public PublisherRecord(String location, ResourceStatus status, PublishingException reason, Uuid artifactId, byte[] content) {
        this.location = location;
        this.status = status;
        this.reason = reason;
        this.artifactId = artifactId;
        this.content = content;
    }

    public String getLocation() {
        return location;
    }

    public ResourceStatus getStatus() {
        return status;
    }

    public PublishingException getReason() {
        return reason;
    }

    public Uuid getArtifactId() {
        return artifactId;
    }

    public byte[] getContent() {
        return content;
    }
}

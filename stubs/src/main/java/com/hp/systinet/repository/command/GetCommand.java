// Stand-in for the repository server's API: loads one artifact, optionally at a revision number or date.
package com.hp.systinet.repository.command;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;

public class GetCommand {

    private final Uuid uuid;
    private Integer revisionNumber;
    private Date revisionDate;
    private ArtifactPartSelector artifactPartSelector = ArtifactPartSelector.ALL_PROPERTIES;

    public GetCommand(Uuid uuid) {
        this.uuid = uuid;
    }

    public Uuid getUuid() {
        return uuid;
    }

    public Integer getRevisionNumber() {
        return revisionNumber;
    }

    public void setRevisionNumber(Integer revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    public Date getRevisionDate() {
        return revisionDate;
    }

    public void setRevisionDate(Date revisionDate) {
        this.revisionDate = revisionDate;
    }

    public ArtifactPartSelector getArtifactPartSelector() {
        return artifactPartSelector;
    }

    public void setArtifactPartSelector(ArtifactPartSelector artifactPartSelector) {
        this.artifactPartSelector = artifactPartSelector;
    }
}

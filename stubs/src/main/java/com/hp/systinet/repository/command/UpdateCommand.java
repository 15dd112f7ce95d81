// Stand-in for the repository server's API: an update of an artifact's properties and/or content.
package com.hp.systinet.repository.command;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactData;

public class UpdateCommand {

    private final ArtifactBase artifact;
    private boolean updateArtifact = true;
    private boolean updateData;
    private ArtifactData artifactData;

    public UpdateCommand(ArtifactBase artifact) {
        this.artifact = artifact;
    }

    public ArtifactBase getArtifact() {
        return artifact;
    }

    public boolean isUpdateArtifact() {
        return updateArtifact;
    }

    public void setUpdateArtifact(boolean updateArtifact) {
        this.updateArtifact = updateArtifact;
    }

    public boolean isUpdateData() {
        return updateData;
    }

    public void setUpdateData(boolean updateData) {
        this.updateData = updateData;
    }

    public ArtifactData getArtifactData() {
        return artifactData;
    }

    /** Null removes the content. */
    public void setArtifactData(ArtifactData artifactData) {
        this.artifactData = artifactData;
    }
}

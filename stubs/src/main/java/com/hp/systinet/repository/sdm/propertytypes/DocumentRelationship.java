// Stand-in for the repository server's API: the value of a relationship property: a relation to another artifact.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Objects;

public class DocumentRelationship implements SinglePropertyValue, Relation {

    private Uuid targetId;
    private Uuid sourceId;
    private String name;
    private boolean outgoing = true;
    private String sourceSdmName;
    private String targetSdmName;
    private boolean targetMissing;
    private boolean targetDeleted;
    private boolean resolved;
    private boolean sourceReadPermission;
    private boolean targetReadPermission;
    private ArtifactBase sourceArtifact;
    private ArtifactBase targetArtifact;

    /** An outgoing relation to the given target; the repository fills in the rest when it loads it. */
    public DocumentRelationship(Uuid targetId) {
        this.targetId = targetId;
    }

    /** Sets what the repository knows about both ends when it loads the relation. */
    public void setEnds(String name, boolean outgoing, Uuid sourceId, String sourceSdmName, String targetSdmName,
            boolean targetMissing, boolean targetDeleted) {
        this.name = name;
        this.outgoing = outgoing;
        this.sourceId = sourceId;
        this.sourceSdmName = sourceSdmName;
        this.targetSdmName = targetSdmName;
        this.targetMissing = targetMissing;
        this.targetDeleted = targetDeleted;
    }

    /** Marks the relation resolved, with its loaded ends (null when not readable or missing). */
    public void resolve(ArtifactBase source, ArtifactBase target) {
        this.sourceArtifact = source;
        this.targetArtifact = target;
        this.sourceReadPermission = source != null;
        this.targetReadPermission = target != null;
        this.resolved = true;
    }

    public boolean isTargetDeleted() {
        return targetDeleted;
    }

    public boolean isResolved() {
        return resolved;
    }

    public Uuid getSourceId() {
        return sourceId;
    }

    public Uuid getTargetId() {
        return targetId;
    }

    public String getName() {
        return name;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public String getSourceSdmName() {
        return sourceSdmName;
    }

    public String getTargetSdmName() {
        return targetSdmName;
    }

    public boolean isTargetMissing() {
        return targetMissing;
    }

    public boolean hasTargetReadPermission() {
        return targetReadPermission;
    }

    public boolean hasSourceReadPermission() {
        return sourceReadPermission;
    }

    public ArtifactBase getTargetArtifact() {
        return targetArtifact;
    }

    public ArtifactBase getSourceArtifact() {
        return sourceArtifact;
    }

    public String getStringValue() {
        return targetId == null ? null : targetId.toString();
    }

    public void setStringValue(String value) {
        this.targetId = new Uuid(value);
    }

    /** Outgoing values are equal when they point to the same target; incoming ones also need the same source. */
    public boolean equals(Object o) {
        if (!(o instanceof DocumentRelationship)) {
            return false;
        }
        DocumentRelationship r = (DocumentRelationship) o;
        return outgoing == r.outgoing && Objects.equals(targetId, r.targetId) && (outgoing || Objects.equals(sourceId, r.sourceId));
    }

    public int hashCode() {
        return Objects.hashCode(targetId);
    }
}

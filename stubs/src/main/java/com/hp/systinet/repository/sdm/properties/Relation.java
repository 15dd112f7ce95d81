// Stand-in for the repository server's API: a relation between two artifacts, seen from one of its ends.
package com.hp.systinet.repository.sdm.properties;

import com.hp.systinet.repository.sdm.ArtifactBase;

public interface Relation {

    boolean isResolved();

    Uuid getSourceId();

    Uuid getTargetId();

    /** The sdm name of the outgoing relationship property. */
    String getName();

    boolean isOutgoing();

    String getSourceSdmName();

    String getTargetSdmName();

    boolean isTargetMissing();

    boolean hasTargetReadPermission();

    boolean hasSourceReadPermission();

    ArtifactBase getTargetArtifact();

    ArtifactBase getSourceArtifact();
}

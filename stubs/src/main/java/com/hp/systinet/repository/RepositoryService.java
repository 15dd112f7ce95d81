// Stand-in for the repository server's API: the artifact repository.
package com.hp.systinet.repository;

import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.List;

public interface RepositoryService {

    /** Null when missing; deleted artifacts are returned too. */
    ArtifactBase getArtifact(GetCommand command);

    ArtifactBase getArtifact(Uuid uuid);

    ArtifactBase getArtifact(Uuid uuid, ArtifactPartSelector selector);

    List<ArtifactBase> getArtifacts(List<Uuid> uuids, ArtifactPartSelector selector);

    /** A mutable list. */
    List<ArtifactBase> findArtifacts(FindCommand command);

    /** Loads the selected parts into the given instance. */
    void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector selector);

    /** Stores a new artifact (revision 1); data, when not null, becomes its content. */
    ArtifactBase createArtifact(ArtifactBase artifact, ArtifactData data);

    /** Writes the initialised properties as a new revision. */
    ArtifactBase updateArtifact(ArtifactBase artifact);

    ArtifactBase updateArtifact(UpdateCommand command);

    void deleteArtifact(Uuid uuid);

    ArtifactBase undeleteArtifact(ArtifactBase artifact);

    void purgeArtifact(ArtifactBase artifact);

    void moveToDomain(ArtifactBase artifact, String domainId);

    ArtifactData getArtifactData(Uuid uuid, int revision);

    ArtifactData getArtifactData(Uuid uuid);
}

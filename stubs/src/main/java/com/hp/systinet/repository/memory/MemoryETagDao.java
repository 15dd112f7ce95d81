// Stand-in for the platform persistence module's implementation: ETags derived from the repository's current state.
package com.hp.systinet.repository.memory;

import com.hp.systinet.platform.persistence.dao.basic.ETagDao;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.List;

public class MemoryETagDao implements ETagDao {

    private final MemoryRepository repository;

    public MemoryETagDao(MemoryRepository repository) {
        this.repository = repository;
    }

    /** Revision and change time of the current revision; null when the artifact does not exist. */
    public String getArtifactETag(Uuid uuid) {
        ArtifactBase artifact = repository.getArtifact(uuid, ArtifactPartSelector.NO_PROPERTIES);
        return artifact == null ? null : artifact.get_revision() + "-" + Long.toString(artifact.get_changeTimestamp().getTime(), 36);
    }

    /** The tag is derived from the state, so it is up to date already. */
    public String updateArtifactETag(Uuid uuid) {
        return getArtifactETag(uuid);
    }

    /** Number of artifacts of the type (subtypes included), the latest change among them and a digest of their states. */
    public String getCollectionETag(String sdmName) {
        FindCommand find = new FindCommand(sdmName);
        find.setArtifactPartSelector(ArtifactPartSelector.NO_PROPERTIES);
        List<ArtifactBase> artifacts = repository.findArtifacts(find);
        long latest = 0;
        int digest = 0;
        for (ArtifactBase a : artifacts) {
            latest = Math.max(latest, a.get_changeTimestamp().getTime());
            digest = 31 * digest + (a.get_uuid() + "/" + a.get_revision() + "/" + a.get_changeTimestamp().getTime()).hashCode();
        }
        return artifacts.size() + "-" + Long.toString(latest, 36) + "-" + Integer.toHexString(digest);
    }

    public String updateCollectionETag(String sdmName) {
        return getCollectionETag(sdmName);
    }
}

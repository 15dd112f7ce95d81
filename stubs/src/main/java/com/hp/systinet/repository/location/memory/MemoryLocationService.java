// Stand-in for the repository server's location API: the location tree, derived from the non-deleted artifacts' "location" property, now or at the path's "datetime".
package com.hp.systinet.repository.location.memory;

import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.location.LocationArtifactEntry;
import com.hp.systinet.repository.location.LocationCollectionEntry;
import com.hp.systinet.repository.location.LocationEntry;
import com.hp.systinet.repository.location.LocationPath;
import com.hp.systinet.repository.location.LocationService;
import com.hp.systinet.repository.location.Path;
import com.hp.systinet.repository.location.exception.OutOfSyncException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

public class MemoryLocationService implements LocationService {
    private static final String DATETIME = "datetime";

    private RepositoryService repositoryService;

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public LocationEntry getLocationEntry(LocationPath path) {
        return entry(path, located(path));
    }

    public List<LocationEntry> listCollectionEntries(LocationCollectionEntry collection, Comparator<LocationEntry> order) {
        LocationPath path = collection.getLocationPath();
        Map<String, ArtifactBase> all = located(path);
        if (!(entry(path, all) instanceof LocationCollectionEntry)) {
            throw new OutOfSyncException("collection no longer exists: " + path.getPath());
        }
        String prefix = prefix(path.getPath());
        TreeSet<String> names = new TreeSet<String>();
        for (String location : all.keySet()) {
            if (location.startsWith(prefix))
                names.add(location.substring(prefix.length()).split("/")[0]);
        }
        List<LocationEntry> entries = new ArrayList<LocationEntry>();
        for (String name : names) {
            entries.add(entry(new LocationPath(new Path(prefix + name), path.getParametersAsMap()), all));
        }
        entries.sort(order);
        return entries;
    }

    public LocationCollectionEntry getCollection(LocationPath path) {
        LocationEntry entry = getLocationEntry(path);
        return entry instanceof LocationCollectionEntry ? (LocationCollectionEntry) entry : null;
    }

    /** Deletes the artifacts still below the collection; the collection itself exists only through them. */
    public void deleteCollection(LocationPath path) {
        if (path.getPath().isRoot()) {
            throw new IllegalArgumentException("the root collection cannot be deleted");
        }
        for (ArtifactBase artifact : below(path.getPath(), located(path))) {
            repositoryService.deleteArtifact(artifact.get_uuid());
        }
    }

    public LocationEntry locationTakenBy(LocationPath path) {
        Map<String, ArtifactBase> all = located(path);
        LocationEntry entry = entry(path, all);
        for (Path p = path.getPath(); entry == null && !p.isRoot(); ) {
            p = p.removeLastSegments(1);
            if (all.containsKey(p.toString()))
                entry = entry(new LocationPath(p, path.getParametersAsMap()), all);
        }
        return entry;
    }

    /** Artifacts with a location, by normalised location, at the path's datetime or now. */
    private Map<String, ArtifactBase> located(LocationPath path) {
        FindCommand find = new FindCommand("artifactBase", new PropertyFilter("_deleted", Boolean.FALSE));
        find.setArtifactPartSelector(ArtifactPartSelector.ALL_PROPERTIES);
        Date datetime = (Date) path.getPathParameter(DATETIME);
        if (datetime != null)
            find.setSliceTime(datetime);
        Map<String, ArtifactBase> result = new TreeMap<String, ArtifactBase>();
        for (ArtifactBase artifact : repositoryService.findArtifacts(find)) {
            if (artifact instanceof DataAttachmentPropertiesGroup) {
                String location = ((DataAttachmentPropertiesGroup) artifact).getLocation();
                if (location != null && !new Path(location).isRoot())
                    result.put(new Path(location).toString(), artifact);
            }
        }
        return result;
    }

    private LocationEntry entry(LocationPath path, Map<String, ArtifactBase> all) {
        ArtifactBase artifact = all.get(path.getPath().toString());
        if (artifact != null)
            return new ArtifactEntry(path, artifact);
        List<ArtifactBase> below = below(path.getPath(), all);
        return path.getPath().isRoot() || !below.isEmpty() ? new CollectionEntry(path, below) : null;
    }

    private static String prefix(Path path) {
        return path.isRoot() ? "/" : path + "/";
    }

    private static List<ArtifactBase> below(Path path, Map<String, ArtifactBase> all) {
        List<ArtifactBase> result = new ArrayList<ArtifactBase>();
        for (Map.Entry<String, ArtifactBase> e : all.entrySet()) {
            if (e.getKey().startsWith(prefix(path)))
                result.add(e.getValue());
        }
        return result;
    }

    private abstract static class Entry implements LocationEntry {
        final LocationPath path;

        Entry(LocationPath path) {
            this.path = path;
        }

        public LocationPath getLocationPath() {
            return path;
        }

        public String getName() {
            return path.getLastSegment();
        }

        public String toString() {
            return getEntryType() + " " + path;
        }
    }

    private class ArtifactEntry extends Entry implements LocationArtifactEntry {
        private final ArtifactBase artifact;

        ArtifactEntry(LocationPath path, ArtifactBase artifact) {
            super(path);
            this.artifact = artifact;
        }

        public EntryType getEntryType() {
            return EntryType.ARTIFACT;
        }

        public Uuid getId() {
            return artifact.get_uuid();
        }

        public String getOwner() {
            return artifact.get_owner();
        }

        /** The time of the artifact's first revision. */
        public Date getCreateDate() {
            GetCommand get = new GetCommand(artifact.get_uuid());
            get.setRevisionNumber(1);
            ArtifactBase first = repositoryService.getArtifact(get);
            return first != null ? first.get_revisionTimestamp() : artifact.get_revisionTimestamp();
        }

        public Date getLastModificationDate() {
            return artifact.get_changeTimestamp();
        }

        public ArtifactBase getArtifact() {
            return artifact;
        }

        public ArtifactData getArtifactData() {
            return repositoryService.getArtifactData(artifact.get_uuid(), artifact.get_revision());
        }
    }

    private class CollectionEntry extends Entry implements LocationCollectionEntry {
        private final List<ArtifactBase> below;

        CollectionEntry(LocationPath path, List<ArtifactBase> below) {
            super(path);
            this.below = below;
        }

        public EntryType getEntryType() {
            return EntryType.COLLECTION;
        }

        /** Collections have no artifact; their id is derived from the path. */
        public Uuid getId() {
            return new Uuid(UUID.nameUUIDFromBytes(("location:" + path.getPath()).getBytes(StandardCharsets.UTF_8)).toString());
        }

        /** The owner of the most recently changed artifact below, null for an empty root. */
        public String getOwner() {
            ArtifactBase latest = latest();
            return latest != null ? latest.get_owner() : null;
        }

        public Date getCreateDate() {
            Date result = null;
            for (ArtifactBase artifact : below) {
                Date created = new ArtifactEntry(path, artifact).getCreateDate();
                if (result == null || created.before(result))
                    result = created;
            }
            return result;
        }

        public Date getLastModificationDate() {
            ArtifactBase latest = latest();
            return latest != null ? latest.get_changeTimestamp() : null;
        }

        private ArtifactBase latest() {
            ArtifactBase result = null;
            for (ArtifactBase artifact : below) {
                if (result == null || artifact.get_changeTimestamp().after(result.get_changeTimestamp()))
                    result = artifact;
            }
            return result;
        }
    }
}

// Stand-in for the publishing module: zips location documents, with ".desc" and ".acl" files beside each one on request.
package com.hp.systinet.publishing.memory;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.publishing.Retriever;
import com.hp.systinet.repository.RepositoryAcl;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.location.LocationArtifactEntry;
import com.hp.systinet.repository.location.LocationCollectionEntry;
import com.hp.systinet.repository.location.LocationEntry;
import com.hp.systinet.repository.location.LocationPath;
import com.hp.systinet.repository.location.LocationService;
import com.hp.systinet.repository.location.Path;
import com.hp.systinet.repository.location.util.LocationEntryComparator;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.security.acl.PrincipalWithActions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MemoryRetriever implements Retriever {
    private RepositoryService repositoryService;
    private RepositoryAcl repositoryAcl;
    private LocationService locationService;

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public void setRepositoryAcl(RepositoryAcl repositoryAcl) {
        this.repositoryAcl = repositoryAcl;
    }

    public void setLocationService(LocationService locationService) {
        this.locationService = locationService;
    }

    public InputStream fromArtifact(LocationArtifactEntry entry, Set<MetaInfoType> meta, boolean compat, boolean traverse) throws IOException {
        Path base = compat ? new Path("/") : entry.getLocationPath().getPath().removeLastSegments(1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addArtifact(zip, entry, base, meta);
            if (traverse) {
                for (LocationArtifactEntry related : related(entry))
                    addArtifact(zip, related, new Path("/"), meta);
            }
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    public InputStream fromCollection(LocationCollectionEntry entry, Set<MetaInfoType> meta, boolean compat) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addCollection(zip, entry, compat ? new Path("/") : entry.getLocationPath().getPath(), meta);
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    private void addCollection(ZipOutputStream zip, LocationCollectionEntry collection, Path base, Set<MetaInfoType> meta) throws IOException {
        for (LocationEntry child : locationService.listCollectionEntries(collection, LocationEntryComparator.BY_NAME)) {
            if (child instanceof LocationCollectionEntry) {
                zip.putNextEntry(new ZipEntry(name(child.getLocationPath().getPath(), base) + "/"));
                zip.closeEntry();
                addCollection(zip, (LocationCollectionEntry) child, base, meta);
            } else {
                addArtifact(zip, (LocationArtifactEntry) child, base, meta);
            }
        }
    }

    private void addArtifact(ZipOutputStream zip, LocationArtifactEntry entry, Path base, Set<MetaInfoType> meta) throws IOException {
        String name = name(entry.getLocationPath().getPath(), base);
        ArtifactData data = entry.getArtifactData();
        put(zip, name, data != null ? data.getInputStream().readAllBytes() : new byte[0]);
        ArtifactBase artifact = entry.getArtifact();
        if (meta.contains(MetaInfoType.DESC)) {
            put(zip, name + ".desc", ("uuid: " + artifact.get_uuid() + "\ntype: " + artifact.get_artifactSdmName()
                    + "\nname: " + artifact.getName() + "\ndescription: " + artifact.getDescription()
                    + "\nlocation: " + entry.getLocationPath().getPath()
                    + "\ncontentType: " + ((DataAttachmentPropertiesGroup) artifact).getContentType()
                    + "\nrevision: " + artifact.get_revision() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        if (meta.contains(MetaInfoType.ACL)) {
            StringBuilder acl = new StringBuilder("owner: " + artifact.get_owner() + "\n");
            Pair<List<PrincipalWithActions>, List<PrincipalWithActions>> acls = repositoryAcl.getDefaultNonDefaultAcl(artifact.get_uuid());
            for (PrincipalWithActions p : acls.getSecond())
                acl.append("acl: ").append(p).append('\n');
            for (PrincipalWithActions p : acls.getFirst())
                acl.append("default: ").append(p).append('\n');
            put(zip, name + ".acl", acl.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The location documents the artifact's outgoing relations point to, in the same view. */
    private List<LocationArtifactEntry> related(LocationArtifactEntry entry) {
        List<LocationArtifactEntry> result = new ArrayList<LocationArtifactEntry>();
        ArtifactBase artifact = entry.getArtifact();
        repositoryService.fetchArtifactProperties(artifact, ArtifactPartSelector.RELATIONS);
        for (Relation relation : artifact.getRelations()) {
            ArtifactBase target = relation.isOutgoing() ? repositoryService.getArtifact(relation.getTargetId()) : null;
            String location = target instanceof DataAttachmentPropertiesGroup ? ((DataAttachmentPropertiesGroup) target).getLocation() : null;
            if (location != null) {
                LocationEntry related = locationService.getLocationEntry(new LocationPath(new Path(location), entry.getLocationPath().getParametersAsMap()));
                if (related instanceof LocationArtifactEntry && !related.getId().equals(entry.getId()))
                    result.add((LocationArtifactEntry) related);
            }
        }
        return result;
    }

    private static String name(Path path, Path base) {
        return path.toString().substring(base.isRoot() ? 1 : base.toString().length() + 1);
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }
}

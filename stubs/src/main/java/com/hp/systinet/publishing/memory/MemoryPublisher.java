// Stand-in for the publishing module: publishes a document body at a location path as a new document artifact, or as new content of the one there.
package com.hp.systinet.publishing.memory;

import com.hp.systinet.publishing.Publisher;
import com.hp.systinet.publishing.PublisherRecord;
import com.hp.systinet.publishing.PublisherResult;
import com.hp.systinet.publishing.exceptions.PublishingException;
import com.hp.systinet.publishing.struct.PublisherInput;
import com.hp.systinet.publishing.struct.ResourceStatus;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.location.LocationArtifactEntry;
import com.hp.systinet.repository.location.LocationEntry;
import com.hp.systinet.repository.location.LocationPath;
import com.hp.systinet.repository.location.LocationService;
import com.hp.systinet.repository.location.Path;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;
import com.hp.systinet.repository.structures.ArtifactData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;

public class MemoryPublisher implements Publisher {
    private RepositoryService repositoryService;
    private LocationService locationService;
    private ArtifactFactory artifactFactory;
    private ValuesFactory valuesFactory;
    private String documentSdmName;

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public void setLocationService(LocationService locationService) {
        this.locationService = locationService;
    }

    public void setArtifactFactory(ArtifactFactory artifactFactory) {
        this.artifactFactory = artifactFactory;
    }

    public void setValuesFactory(ValuesFactory valuesFactory) {
        this.valuesFactory = valuesFactory;
    }

    /** The artifact type (with group dataAttachmentProperties) of newly published documents. */
    public void setDocumentSdmName(String documentSdmName) {
        this.documentSdmName = documentSdmName;
    }

    public PublisherResult prepare(PublisherInput input) throws IOException {
        byte[] body = input.getBody().readAllBytes();
        Path path = new Path(input.getLocation());
        String location = path.toString();
        PublisherResult result = new PublisherResult();
        LocationEntry taken = path.isRoot() ? null : locationService.locationTakenBy(new LocationPath(path, null));
        if (path.isRoot()) {
            result.add(new PublisherRecord(location, ResourceStatus.NEW, new PublishingException("cannot publish at the root location", false), null, body));
        } else if (taken == null) {
            result.add(new PublisherRecord(location, ResourceStatus.NEW, null, null, body));
        } else if (taken instanceof LocationArtifactEntry && taken.getLocationPath().getPath().equals(path)) {
            ArtifactData data = ((LocationArtifactEntry) taken).getArtifactData();
            boolean same = data != null && Arrays.equals(data.getInputStream().readAllBytes(), body);
            result.add(new PublisherRecord(location, same ? ResourceStatus.IDENTICAL : ResourceStatus.CHANGED, null, taken.getId(), body));
        } else {
            String message = "location " + location + " conflicts with " + taken.getEntryType().name().toLowerCase() + " " + taken.getLocationPath().getPath();
            result.add(new PublisherRecord(location, ResourceStatus.NEW, new PublishingException(message, false), null, body));
        }
        return result;
    }

    public void save(PublisherResult result) throws IOException {
        for (PublisherRecord record : result.list()) {
            if (record.getReason() != null && !record.getReason().isWarning())
                throw record.getReason();
            Path path = new Path(record.getLocation());
            if (record.getStatus() == ResourceStatus.NEW) {
                ArtifactBase artifact = artifactFactory.newArtifact(documentSdmName);
                artifact.setProperty("name", valuesFactory.asSinglePropertyValue(path.getLastSegment()));
                artifact.setProperty("location", valuesFactory.asSinglePropertyValue(path.toString()));
                repositoryService.createArtifact(artifact, data(record.getContent(), guessContentType(path)));
            } else if (record.getStatus() == ResourceStatus.CHANGED) {
                ArtifactBase artifact = repositoryService.getArtifact(record.getArtifactId());
                String contentType = ((DataAttachmentPropertiesGroup) artifact).getContentType();
                UpdateCommand update = new UpdateCommand(artifact);
                update.setUpdateArtifact(false);
                update.setUpdateData(true);
                update.setArtifactData(data(record.getContent(), contentType != null ? contentType : guessContentType(path)));
                repositoryService.updateArtifact(update);
            }
        }
    }

    private ArtifactData data(byte[] content, String contentType) throws IOException {
        return valuesFactory.newArtifactData(new ByteArrayInputStream(content), contentType);
    }

    private static String guessContentType(Path path) {
        String name = path.getLastSegment().toLowerCase();
        String type = URLConnection.guessContentTypeFromName(name);
        if (type == null)
            type = name.endsWith(".wsdl") || name.endsWith(".xsd") ? "text/xml" : "application/octet-stream";
        return type;
    }
}

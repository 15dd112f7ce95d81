/*
 * Streams an artifact's raw attached data as a response body; reading is not supported. The
 * constructor accepts only artifact location entries and, for artifacts carrying data-attachment
 * properties, takes the media type from the stored content type. The static copy helper is also
 * used by the zip representations to move a stream into the response.
 */
package com.hp.systinet.platform.rest.representations;

import com.hp.systinet.repository.location.LocationArtifactEntry;
import com.hp.systinet.repository.location.LocationEntry;
import com.hp.systinet.repository.location.MinimalLocationEntry;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;
import com.hp.systinet.repository.structures.ArtifactData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.resource.model.DocumentResource;

public class ArtifactDataRepresentation<R extends DocumentResource<LocationEntry>> extends Representation<R> {

    public ArtifactDataRepresentation(R resource) {
        // Non-artifact entries are rejected before any cast, so the LocationArtifactEntry cast
        // below holds for the resource given here.
        if (!(MinimalLocationEntry.EntryType.ARTIFACT.equals(resource.getData().getEntryType()))) {
            throw new UnsupportedOperationException();
        }

        ArtifactBase artifact = ((LocationArtifactEntry) resource.getData()).getArtifact();
        if (artifact instanceof DataAttachmentPropertiesGroup) {
            String dataMime = ((DataAttachmentPropertiesGroup) artifact).getContentType();
            // A null content type leaves the media type unset by this constructor.
            if (dataMime != null) {
                setMediaType(MediaType.valueOf(dataMime));
            }
        }

        setResource(resource);
    }

    public void from(InputStream inputStream) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void to(OutputStream outputStream) throws IOException {
        ArtifactData data = ((LocationArtifactEntry) getResource().getData()).getArtifactData();
        // An artifact without data writes an empty body.
        if (data != null) {
            InputStream inputStream = data.getInputStream();
            copy(inputStream, outputStream);
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns 0 or -1, then closes the input but leaves the
     * output open for the caller; a null stream on either side copies nothing.
     */
    static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        if (inputStream == null || outputStream == null) {
            return;
        }
        byte[] buf = new byte[4096];
        int len;
        try {
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
        } finally {
            inputStream.close();
        }
    }
}

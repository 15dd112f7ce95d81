/*
 * Streams a whole location collection as a zip archive: writing asks the retriever for an archive
 * of the resource's collection entry, with meta-info built by
 * LocationEntryZipRepresentation.getMetaInfo, and copies it to the output, which closes the
 * archive stream. Reading is not supported.
 */
package com.hp.systinet.platform.rest.representations;

import com.hp.systinet.platform.rest.resources.LocationFeedResource;
import com.hp.systinet.publishing.Retriever;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;

public class LocationFeedZipRepresentation<R extends LocationFeedResource> extends Representation<R> {
    
    private Retriever retriever;
    private boolean inlineDesc;
    private boolean inlineAcl;
    /**
     * Passed to the retriever as its compat flag; unlike the entry zip form there is no traverse
     * option.
     */
    private boolean zipCompat;

    public LocationFeedZipRepresentation(R resource, Retriever retriever, boolean inlineDesc, boolean inlineAcl, boolean zipCompat) {
        setMediaType(MediaType.valueOf("application/zip"));
        setResource(resource);
        
        this.retriever = retriever;
        this.inlineDesc = inlineDesc;
        this.inlineAcl = inlineAcl; 
        this.zipCompat = zipCompat; 
    }

    public void from(InputStream inputStream) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void to(OutputStream outputStream) throws IOException {
        InputStream input = retriever.fromCollection(getResource().getCollectionEntry(), LocationEntryZipRepresentation.getMetaInfo(inlineDesc, inlineAcl), zipCompat);
        ArtifactDataRepresentation.copy(input, outputStream);
    }
}

/*
 * Streams an artifact location entry as a zip archive produced by a publishing retriever. The
 * constructor fixes the media type and stores the options; writing asks the retriever for an
 * archive stream of the entry and copies it to the output with ArtifactDataRepresentation.copy,
 * which closes the archive stream. Reading is not supported.
 */
package com.hp.systinet.platform.rest.representations;

import com.hp.systinet.publishing.Retriever;
import com.hp.systinet.repository.location.LocationArtifactEntry;
import com.hp.systinet.repository.location.LocationEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.Set;

import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.resource.model.DocumentResource;

public class LocationEntryZipRepresentation<R extends DocumentResource<LocationEntry>> extends Representation<R> {
    
    private Retriever retriever;
    private boolean inlineDesc;
    private boolean inlineAcl;
    private boolean compat;
    private boolean traverse;

    public LocationEntryZipRepresentation(R resource, Retriever retriever, boolean inlineDesc, boolean inlineAcl, boolean compat, boolean traverse) {
        setMediaType(MediaType.valueOf("application/zip"));
        setResource(resource);
        
        this.retriever = retriever;
        this.inlineDesc = inlineDesc;
        this.inlineAcl = inlineAcl; 
        this.compat = compat;
        this.traverse = traverse;
    }

    public void from(InputStream inputStream) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void to(OutputStream outputStream) throws IOException {
        LocationEntry entry = getResource().getData();
        
        // The entry is cast to LocationArtifactEntry, so only artifact entries can be written; the
        // two inline flags become a meta-info set, and compat and traverse are passed through
        // unchanged.
        InputStream inputStream = retriever.fromArtifact((LocationArtifactEntry) entry, getMetaInfo(inlineDesc, inlineAcl),
                                                         compat, traverse);
        ArtifactDataRepresentation.copy(inputStream, outputStream);
    }

    /**
     * Builds the meta-info set from the flags: inlineDesc true with inlineAcl false gives {DESC},
     * and both false gives an empty set. LocationFeedZipRepresentation uses it too.
     */
    static Set<Retriever.MetaInfoType> getMetaInfo(boolean inlineDesc, boolean inlineAcl) {
        Set<Retriever.MetaInfoType> result = EnumSet.noneOf(Retriever.MetaInfoType.class);
        if (inlineDesc) {
            result.add(Retriever.MetaInfoType.DESC);
        }
        if (inlineAcl) {
            result.add(Retriever.MetaInfoType.ACL);
        }
        return result;
    }
}

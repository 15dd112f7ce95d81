// Stand-in for the repository server's API: the content of an artifact revision.
package com.hp.systinet.repository.structures;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ArtifactData {

    private final byte[] bytes;
    private final String contentType;

    public ArtifactData(byte[] bytes, String contentType) {
        this.bytes = bytes;
        this.contentType = contentType;
    }

    /** A fresh stream over the content on each call. */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }

    public String getContentType() {
        return contentType;
    }

    public long getLength() {
        return bytes.length;
    }
}

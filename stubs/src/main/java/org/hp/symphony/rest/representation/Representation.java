// Stand-in for the REST framework's representation: a body writer/reader of one media type bound to a resource.
package org.hp.symphony.rest.representation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.hp.symphony.rest.mime.MediaType;

public abstract class Representation<R> {

    private MediaType mediaType = MediaType.valueOf("application/octet-stream");
    private R resource;

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public R getResource() {
        return resource;
    }

    public void setResource(R resource) {
        this.resource = resource;
    }

    public abstract void to(OutputStream outputStream) throws IOException;

    public abstract void from(InputStream inputStream) throws IOException;
}

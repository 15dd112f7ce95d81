// Stand-in for the publishing module: a body to publish at a location path.
package com.hp.systinet.publishing.struct;

import java.io.InputStream;

public class PublisherInput {
    private final InputStream body;
    private final String location;

    private PublisherInput(InputStream body, String location) {
        this.body = body;
        this.location = location;
    }

    public static PublisherInput stream(InputStream body, String location) {
        return new PublisherInput(body, location);
    }

    public InputStream getBody() {
        return body;
    }

    public String getLocation() {
        return location;
    }
}

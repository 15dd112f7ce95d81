// Stand-in for the publishing module: publishes document bodies at location paths.
package com.hp.systinet.publishing;

import com.hp.systinet.publishing.struct.PublisherInput;

import java.io.IOException;

public interface Publisher {
    /** Analyses the input without persisting anything. */
    PublisherResult prepare(PublisherInput input) throws IOException;

    /** Persists a prepared result. */
    void save(PublisherResult result) throws IOException;
}

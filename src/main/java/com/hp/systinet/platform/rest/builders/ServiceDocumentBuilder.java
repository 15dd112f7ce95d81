package com.hp.systinet.platform.rest.builders;

import java.util.List;

import org.hp.symphony.rest.server.ServiceDocumentCollection;

/**
 * Builds atom service document collections.
 */
public interface ServiceDocumentBuilder {

    /**
     * Collections of the service document.
     *
     * @return a list of ServiceDocumentCollection entities
     */
    List<ServiceDocumentCollection> buildServiceDocument();
}

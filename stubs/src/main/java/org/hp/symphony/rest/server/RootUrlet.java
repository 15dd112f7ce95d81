// Stand-in for the REST framework's root urlet: builds the AtomPub service document from the collections a subclass lists.
package org.hp.symphony.rest.server;

import java.util.ArrayList;
import java.util.List;

import org.hp.symphony.rest.resource.model.ServiceDocument;

public class RootUrlet {

    public List<ServiceDocumentCollection> getCollections(RestContext request) {
        return new ArrayList<ServiceDocumentCollection>();
    }

    /** Collection hrefs are relative; they resolve against the REST base URI, given as xml:base. */
    public ServiceDocument getServiceDocument(RestContext request) {
        return new ServiceDocument(request.getBaseUri(), getCollections(request));
    }
}
